/*
 * Fetches the list of server areas for an AreaFragment. onPreExecute builds the URL, registers the
 * task as the fragment's task and shows the loading layout. handleServerList hides the layout,
 * turns the response into one String array per area, stores them in fragment.areas and refreshes
 * the adapter. Any failure shows a confirm dialog with cancel and retry buttons.
 */
package com.netease.qiannvhelper.fetch;

import android.view.View;

import com.netease.mylibrary.dialog.ConfirmDialog;
import com.netease.mylibrary.params.KeyValue;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.feed.AreaFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerListTask extends HttpRequestTask {
    private SoftReference<AreaFragment> fragmentRef;

    public ServerListTask(AreaFragment fragment) {
        super();
        fragmentRef = new SoftReference<>(fragment);
    }

    @Override
    protected void onPostExecute(Object data) {
        handleServerList((String) data);
    }

    protected void handleServerList(String data) {
        super.onPostExecute(data);
        AreaFragment fragment = fragmentRef.get();
        // A missing fragment, or one that has started another task, makes this result stale. It is
        // dropped and the newer task's loading layout is left alone.
        if (fragment == null || fragment.task != this) {
            return;
        }
        fragment.loadingLayout.setVisibility(View.GONE);
        fragment.task = null;
        String hint = null;
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.getInt("code");
                if (code == 1) {
                    int i, j;
                    // The data field is an array of string arrays; for example [["a","b"],["c"]]
                    // becomes two areas of length 2 and 1.
                    JSONArray areaArray = json.getJSONArray("data");
                    String[][] areas = new String[areaArray.length()][];
                    String[] area;
                    for (i = 0; i < areaArray.length(); i++) {
                        JSONArray serveArray = areaArray.getJSONArray(i);
                        area = new String[serveArray.length()];
                        for (j = 0; j < serveArray.length(); j++) {
                            area[j] = serveArray.getString(j);
                        }
                        areas[i] = area;
                    }
                    fragment.areas = areas;
                    fragment.adapter.notifyDataSetChanged();
                } else {
                    // Any code other than 1 uses the server's msg text in the dialog.
                    hint = json.getString("msg");
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                hint = fragment.getString(R.string.library_hint_no_network);
            }
        } else {
            hint = fragment.getString(R.string.library_hint_no_network);
        }
        // isAdded prevents the dialog from being shown after the fragment has been detached.
        if (hint != null && fragment.isAdded()) {
            ConfirmDialog.newInstance(hint, fragment.getString(R.string.cancel), fragment.getString(R.string.retry))
                    .show(fragment.getFragmentManager(), "fetch_servers_dialog");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("action", "fetchservers"));
        url = NetUtils.buildUrlFromList("http://apps.example/qn_app/api.php", params);
        Logger.log(url);

        AreaFragment fragment = fragmentRef.get();
        fragment.task = this;
        fragment.loadingLayout.setVisibility(View.VISIBLE);
    }
}
