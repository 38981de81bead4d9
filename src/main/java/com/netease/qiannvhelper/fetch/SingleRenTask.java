/*
 * Loads one item by id into an ArticleFragment. onPreExecute builds the URL, adds credentials when
 * auto login is possible, registers the task as the fragment's loader and shows the loading view.
 * handleSingleRen checks that the task is still that loader and hides the view. On code 1 it maps
 * the single returned object through parseSingleRen and passes it to fragment.setArticle. Every
 * failure ends in a short toast.
 */
package com.netease.qiannvhelper.fetch;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.feed.ArticleFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleRenTask extends HttpRequestTask {
    private SoftReference<ArticleFragment> fragmentRef;
    /**
     * Id of the item to fetch, sent as the id request parameter.
     */
    public String id;

    public SingleRenTask(ArticleFragment fragment, String id) {
        super();
        fragmentRef = new SoftReference<>(fragment);
        this.id = id;
    }

    @Override
    protected void onPostExecute(Object data) {
        handleSingleRen((String) data);
    }

    protected void handleSingleRen(String data) {
        super.onPostExecute(data);
        ArticleFragment fragment = fragmentRef.get();
        // Drops the result when the fragment is gone or has started a newer loader.
        if (fragment == null || fragment.loader != this) {
            return;
        }
        fragment.loader = null;
        fragment.loadingView.setVisibility(View.GONE);

        String text = null;
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.getInt("code");
                switch (code) {
                    case -1:
                        LoginManager.startLogin(fragment.getContext());
                        text = fragment.getString(R.string.toast_login_info_out_of_date);
                        break;
                    case 1:
                        JSONArray array = json.getJSONArray("data");
                        // The response must hold exactly one object; an empty or longer array is
                        // treated the same as a network failure.
                        if (array.length() == 1) {
                            JSONObject raw = array.getJSONObject(0);
                            TongRenItemBean newItem = parseSingleRen(raw);
                            if (newItem != null) {
                                fragment.setArticle(newItem);
                            } else {
                                text = fragment.getString(R.string.library_hint_no_network);
                            }
                        } else {
                            text = fragment.getString(R.string.library_hint_no_network);
                        }
                        break;
                    default:
                        text = json.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
                text = fragment.getString(R.string.library_hint_no_network);
            }
        } else {
            text = fragment.getString(R.string.library_hint_no_network);
        }
        if (text != null && fragment.isAdded()) {
            Toast.makeText(fragment.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the fields of one JSON object into a new TongRenItemBean. A missing key, or a
     * non-numeric value for an int field, throws JSONException, so the caller gets either the
     * filled item or an exception.
     */
    public TongRenItemBean parseSingleRen(JSONObject raw) throws JSONException {
        TongRenItemBean item = new TongRenItemBean();
        item.id = raw.getString("id");
        item.type = raw.getString("type");
        item.title = raw.getString("title");
        item.author = raw.getString("author");
        item.shareUrl = raw.getString("share_url");
        item.imageUrl = raw.getString("image_url");
        item.imageWidth = raw.getInt("image_width");
        item.imageHeight = raw.getInt("image_height");
        item.recordUrl = raw.getString("record_url");
        String timeStr = raw.getString("record_time");
        // An empty record_time leaves recordTime at the bean's default. Any other value must be a
        // decimal integer, or Integer.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(timeStr)) {
            item.recordTime = Integer.valueOf(timeStr);
        }
        item.url = raw.getString("url");
        item.description = raw.getString("description");
        item.likeNum = raw.getInt("like_num");
        item.preLink = raw.getString("prelink");
        item.nextLink = raw.getString("nextlink");
        item.shareContent = raw.getString("remark");
        item.commentNum = raw.getInt("comment_num");
        item.userVote = raw.getInt("user_vote");
        return item;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Map<String, String> params = new HashMap<>();
        params.put("action", "fetchsingletongren");
        params.put("id", id);

        LoginManager liManager = LoginManager.getInstance();
        if (liManager.canAutoLogin()) {
            params.put("account", liManager.getInitAccount());
            params.put("token", liManager.getSessionToken());
            params.put("token_id", liManager.getAuthCode());
        }

        url = NetUtils.buildUrlFromMap("https://apps.example/qn_app/api.php", params);

        ArticleFragment fragment = fragmentRef.get();
        fragment.loader = this;
        fragment.loadingView.setVisibility(View.VISIBLE);
    }
}
