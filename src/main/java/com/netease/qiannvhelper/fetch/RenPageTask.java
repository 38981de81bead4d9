/*
 * Loads one page of the list into a TongRenListFragment. onPreExecute builds the URL, adds login
 * credentials only when auto login is possible, and registers the task as the fragment's listTask.
 * handleRenPage checks that the task is still current and lets the fragment parse the items. It
 * then caches page 1 and updates the adapter, the refresh layout and the footer. Errors on page 1
 * become a toast; on later pages they set the hasError flag.
 */
package com.netease.qiannvhelper.fetch;

import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.feed.TongRenListFragment;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RenPageTask extends HttpRequestTask {
    private SoftReference<TongRenListFragment> fragmentRef;
    /**
     * One-based page number; page 1 is treated as a refresh that replaces the whole list rather
     * than appending to it.
     */
    public int page;

    public RenPageTask(TongRenListFragment fragment, int page) {
        super();
        fragmentRef = new SoftReference<>(fragment);
        this.page = page;
    }

    @Override
    protected void onPostExecute(Object data) {
        handleRenPage((String) data);
    }

    protected void handleRenPage(String data) {
        super.onPostExecute(data);
        TongRenListFragment target = fragmentRef.get();
        // Drops the result if the fragment is gone or has already replaced this task with a newer
        // one.
        if (target == null || target.listTask != this) {
            return;
        }
        target.listTask = null;
        String text = null;
        boolean isFirstPage = (page == 1);
        if (data == null) {
            text = target.getString(R.string.library_hint_no_network);
        } else {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.getInt("code");
                switch (code) {
                    // Code -1 means the session has expired: the login screen is started and a
                    // toast explains why.
                    case -1:
                        LoginManager.startLogin(target.getContext());
                        text = target.getString(R.string.toast_login_info_out_of_date);
                        break;
                    case 1:
                        // parseItems returns how many items it added, so a later page notifies
                        // only that many tail rows. A later page that adds 0 notifies nothing.
                        int added = target.parseItems(json, isFirstPage);
                        // Cache the first page.
                        if (isFirstPage) {
                            try {
                                NetUtils.writeInternalFile(target.getContext(), "tongrens.txt", data);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The fragment's page advances only on success, so a failed request leaves
                        // it at its previous value.
                        target.page = page;
                        if (target.adapter != null) {
                            if (isFirstPage)
                                target.adapter.notifyDataSetChanged();
                            else if (added > 0)
                                target.adapter.notifyTailChanged(added);
                        }
                        break;
                    default:
                        text = json.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
                text = target.getString(R.string.library_hint_no_network);
            }
        }
        if (isFirstPage) {
            if (target.refreshLayout != null) {
                target.refreshLayout.finishRefresh();
            }
            if (text != null && target.isAdded()) {
                Toast.makeText(target.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        } else if (text != null) {
            target.hasError = true;
        }
        if (target.adapter != null) {
            target.adapter.updateFooter();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Map<String, String> params = new HashMap<>();
        params.put("action", "fetchtongren");
        params.put("page", String.valueOf(page));

        LoginManager liManager = LoginManager.getInstance();
        if (liManager.canAutoLogin()) {
            params.put("account", liManager.getInitAccount());
            params.put("token", liManager.getSessionToken());
            params.put("token_id", liManager.getAuthCode());
        }

        url = NetUtils.buildUrlFromMap("https://apps.example/qn_app/api.php", params);

        TongRenListFragment fragment = fragmentRef.get();
        fragment.listTask = this;
        // Clears hasError and refreshes the footer before the request runs, so an earlier error
        // state is not shown while this page loads.
        fragment.hasError = false;
        fragment.adapter.updateFooter();
    }
}
