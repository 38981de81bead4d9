/*
 * Fetches the banner list and merges it into a NotificationBar's five item slots, then sets the
 * bar's status. onPreExecute builds the request URL, and the base HttpRequestTask performs the
 * request. onPostExecute hands the response string to handleBanner, which parses it. The bar is
 * held softly, so once it has been reclaimed the response is dropped.
 */
package com.netease.qiannvhelper.fetch;

import com.netease.mylibrary.params.KeyValue;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.bean.BannerItem;
import com.netease.qiannvhelper.callback.FetchState;
import com.netease.qiannvhelper.util.NotificationBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerTask extends HttpRequestTask {
    /**
     * Soft reference, so a pending request does not keep the bar alive; handleBanner stops early
     * once it has been cleared.
     */
    private SoftReference<NotificationBar> holderRef;

    public BannerTask(NotificationBar bar) {
        super();
        holderRef = new SoftReference<>(bar);
    }

    @Override
    protected void onPostExecute(Object data) {
        handleBanner((String) data);
    }

    protected void handleBanner(String data) {
        super.onPostExecute("UNKNOWN");
        NotificationBar bar = holderRef.get();
        if (bar == null) {
            return;
        }
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.getInt("code");
                // Code 0 means there is nothing to update, and code 1 carries slot data. Any other
                // code leaves the switch and ends at NO_START, as do null data and JSON errors.
                switch(code) {
                	case 0:
                        bar.status = FetchState.FINISH;
                		return;
                	case 1:
                        JSONObject slots = json.getJSONObject("data");
                        int i;
                        // Slots are keyed "1" to "5" for array indexes 0 to 4. A present slot
                        // replaces the stored item only when its id is higher: with stored id 7, a
                        // received id 9 replaces it and a received 7 keeps it. An absent slot is
                        // reset to an empty BannerItem.
                        for (i = 0; i < 5; i++) {
                            String key = String.valueOf(i + 1);
                            if (slots.has(key)) {
                                JSONObject item = slots.getJSONObject(key);
                                int id = item.getInt("id");
                                String title = item.getString("title");
                                String url = item.getString("url");
                                if (id > bar.items[i].id) {
                                    bar.items[i] = new BannerItem(id, title, url);
                                }
                            } else {
                                bar.items[i] = new BannerItem();
                            }
                        }
                        bar.saveItems(bar.items);
                        bar.status = FetchState.FINISH;
                		return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bar.status = FetchState.NO_START;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("action", "banner"));
        url = NetUtils.buildUrlFromList("http://apps.example/qn_app/api.php", params);
    }
}
