package com.netease.loginapi.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.loginapi.LoginLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    private static final String TAG = JsBridge.class.getSimpleName();

    private WebView webView;
    private String script;
    private Handler handler;

    private JsBridge() {
    }

    // factory

    public static JsBridge create() {
        JsBridge jsBridge = new JsBridge();
        return jsBridge;
    }

    /**
     * Uses message code 1000. The message is dropped silently when no handler is attached.
     */
    private void postResult(int id, String method, String params) {
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.obj = new JsMessage(id, method, params);
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Lines are joined without newlines, so the script must not depend on line breaks; a "//"
     * comment would swallow the code after it. On failure the result is empty or partial.
     */
    private static String readScript(Context context) {
        StringBuffer script = new StringBuffer();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().getAssets()
                    .open("jsbridge/jsbridge.js")
            ));
            String tmp;
            while ((tmp = br.readLine()) != null) {
                script.append(tmp);
            }
            br.close();
        } catch (Exception e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        }
        return script.toString();
    }

    private void dispatch(String url) {
        String params = url.substring("yixinjsbridge://dispatch/".length());
        // The decoded bytes become a String in the platform default charset.
        params = new String(PayloadDecoder.decode(params));
        try {
            JSONObject request = new JSONObject(params);
            String method = request.optString("method");
            String arg = request.optString("params");
            String protocol = request.optString("jsonrpc");
            // Only "2.0" requests reach the handler. A missing id becomes -1.
            if ("2.0".equals(protocol)) {
                int id = request.optInt("id", -1);
                postResult(id, method, arg);
            }
            // Runs after any payload that parses as JSON, whatever its protocol, but not after a
            // JSONException.
            String jscode = "window.jsonRPC.invokeFinish()";
            evaluate(jscode);
        } catch (JSONException e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        }
    }

    @SuppressWarnings("EmptyMethod")
    private void onInjected() {
    }

    private void evaluate(String code) {
        if (null != webView) {
            webView.loadUrl("javascript:" + code);
        }
    }

    /**
     * The script is read once and cached in the field. An empty read is retried on the next
     * inject.
     */
    public void inject(Context context) {
        if (TextUtils.isEmpty(script)) {
            script = readScript(context);
        }
        evaluate(script);
        String jscode = "window.jsonRPC.ready();";
        evaluate(jscode);
        onInjected();
    }

    public void attach(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void respond(JSONObject result, int id) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("jsonrpc", "2.0");
            msg.put("id", id);
            // The result object is stored as a JSON string, so the page receives a string to
            // parse, not an object.
            msg.put("result", result.toString());

            String jscode = "window.jsonRPC.onMessage(" + msg.toString() + ")";
            evaluate(jscode);

        } catch (JSONException e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        }
    }

    /**
     * Returns true only for bridge URLs, which are then consumed by dispatch. Any other URL
     * returns false and is not touched.
     */
    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean handled = url.startsWith("yixinjsbridge://dispatch/");

        if (handled) {
            dispatch(url);
        }
        return handled;
    }

    public void detach() {
        this.handler = null;
        this.webView = null;
    }

}
