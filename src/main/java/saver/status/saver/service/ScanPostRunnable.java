/*
 * Calls the owning service's folder scan when the service handler runs it.
 */
package saver.status.saver.service;

class ScanPostRunnable implements Runnable {
    final ScanTimerTask scanTask;

    ScanPostRunnable(ScanTimerTask scanTimerTask) {
        this.scanTask = scanTimerTask;
    }

    @Override
    public void run() {
        scanTask.service.scanStatusFolders();
    }
}
