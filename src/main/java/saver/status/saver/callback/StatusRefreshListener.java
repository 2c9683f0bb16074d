/*
 * Swipe-to-refresh handler that sets the fragment's pendingPosition to 0, then asks the fragment
 * to reload its statuses.
 */
package saver.status.saver.callback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class StatusRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final StatusListFragment fragment;

    StatusRefreshListener(StatusListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.pendingPosition = 0;
        fragment.refreshStatuses();
    }
}
