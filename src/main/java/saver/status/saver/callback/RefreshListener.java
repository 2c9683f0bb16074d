/*
 * Handles a swipe-to-refresh by resetting the fragment's selected position to 0 and then reloading
 * its status list.
 */
package saver.status.saver.callback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final StatusFragment fragment;

    RefreshListener(StatusFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onRefresh() {
        fragment.selectedPosition=0;
        fragment.refreshStatuses();
    }
}
