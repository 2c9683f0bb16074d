/*
 * Runs on the Timer's background thread and only posts a scan to the service handler, which runs
 * the scan on the handler's thread.
 */
package saver.status.saver.service;

import java.util.TimerTask;

class ScanTimerTask extends TimerTask {
    final FileObserverService service;

    ScanTimerTask(FileObserverService fileObserverService) {
        this.service = fileObserverService;
    }

    @Override
    public void run() {
        service.handler.post(new ScanPostRunnable(this));
    }
}
