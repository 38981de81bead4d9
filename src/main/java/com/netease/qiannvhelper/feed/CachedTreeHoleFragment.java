/*
 * Shows a tree-hole list that starts from a locally saved copy and then refreshes from the network
 * based on time and account. On first view creation with no items, it parses the saved JSON text
 * and marks it as page 1. Page loads use the "getsd" request instead of the parent's query.
 * onStart starts a refresh when more than an hour has passed since the last one or the logged-in
 * account differs from the last one seen. Sharing goes through the hosting TabHostActivity's share
 * panel.
 */
package com.netease.qiannvhelper.feed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.netease.login.LoginManager;
import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.TabHostActivity;
import com.netease.qiannvhelper.bean.TreeHole;
import com.netease.qiannvhelper.fetch.TreeHoleLoadTask;

public class CachedTreeHoleFragment extends TreeHoleListFragment {

    /**
     * Wall-clock time in milliseconds when the last refresh started; starting at 0 puts the first
     * onStart past the one-hour window.
     */
    private long lastLoadTime = 0;
    /**
     * Account seen at the last refresh; a null here never equals the current account, so the first
     * onStart refreshes.
     */
    private String lastAccount = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fragment with no loaded items reads the cached file; a view recreated with items
        // still held just redraws the footer.
        if (this.items == null) {
            try {
                String dataStr = NetUtils.readInternalFile(getContext(), "tree_hole.txt");
                if (dataStr != null) {
                    parseTreeHoles(new org.json.JSONObject(dataStr), true);
                    currentPage = 1;
                    adapter.refreshFooter();
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        adapter.refreshFooter();
    }

    @Override
    public void onShare(TreeHole data) {
        if (data != null) {
            ((TabHostActivity) getActivity()).sharePanel.showWithText(data.content);
        }
    }

    @Override
    public void loadPage(int page) {
        // While a loader is held the request is dropped, so pages are never loaded twice at once.
        if (loader == null) {
            new TreeHoleLoadTask(this, "getsd", page, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String currentAccount = LoginManager.getInstance().getInitAccount();
        // reload after an hour or when the account changed
        if (System.currentTimeMillis() - lastLoadTime > 3600000L || !currentAccount.equals(lastAccount)) {
            // Both markers are set before the refresh starts; e.g. last refresh at t, an onStart
            // at t+3600001 ms refreshes, one at t+3600000 ms does not unless the account changed.
            lastAccount = currentAccount;
            lastLoadTime = System.currentTimeMillis();
            refreshLayout.startRefresh();
        }
        DATracker.getInstance().trackEvent("face_tree_hole_list");
    }

}
