/*
 * Fetches bind credentials for one account on a background thread and feeds them back into the
 * owning application's binding flow. doInBackground calls fetchSignature, which sends an HTTP GET
 * and returns the first line of the response. onPostExecute calls onSignatureFetched on the main
 * thread, which parses that line as JSON. On success it saves the signature, nonce and expiry and
 * restarts binding; otherwise it sets the state back to FetchSignature.
 */
package com.netease.qiannvhelper.app;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.mylibrary.params.KeyValue;

import org.json.JSONObject;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class SignatureTask extends AsyncTask<String, Void, String> {
    final PushApplication owner;

    SignatureTask(PushApplication owner) {this.owner = owner; }

    protected String fetchSignature(String... accounts) {
        // Exactly one non-empty account is required; anything else returns null without a request.
        if(accounts == null || accounts.length!=1 || TextUtils.isEmpty(accounts[0]))
            return null;

        LoginManager loginManager = LoginManager.getInstance();
        List<KeyValue> keyValues = new ArrayList<>();

        keyValues.add(new KeyValue("action","getappinfo"));
        keyValues.add(new KeyValue("account",accounts[0]));
        // The session token and auth code are only sent when the login manager can log in
        // automatically.
        if(loginManager.canAutoLogin()){
            keyValues.add(new KeyValue("token",loginManager.getSessionToken()));
            keyValues.add(new KeyValue("token_id",loginManager.getAuthCode()));
        }
        String baseUrl = "https://apps.example/api.php";
        String url = NetUtils.buildUrlFromList(baseUrl,keyValues);

        // the full url carries the session token, so only the base address is logged
        Logger.log("AskForSignatureTask url:"+baseUrl);

        String sig = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line of a 200 response is read, so the JSON reply has to fit on
                // one line. Any other status returns null.
                sig = reader.readLine();
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            sig = null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return sig;
    }

    protected void onSignatureFetched(String result) {
        super.onPostExecute(result);
        Logger.log("AskForSignatureTask 结束");
        // Cleared first so that ensureBound() can start a new request on every outcome below.
        owner.signatureTask = null;
        if (result != null) {
            // the result holds the signature and nonce, so its content is not logged
            Logger.log("AskForSignatureTask result received");
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                // Only code 1 counts as success, for example
                // {"code":1,"data":{"expire_time":..,"nonce":..,"signature":..}}. A missing data
                // field throws and falls through to the retry state.
                if (code == 1) {
                    JSONObject data = json.getJSONObject("data");
                    String expiredTime = data.getString("expire_time");
                    String nonce = data.getString("nonce");
                    String sig = data.getString("signature");
                    owner.saveSignature(sig, nonce, expiredTime);
                    owner.bindState = BindState.No;
                    // With bindState No, start() goes on to bindAccount() once registration is
                    // done, using the credentials just saved.
                    owner.start();
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null result, a non-1 code or a parse error all leave FetchSignature, so the next
        // start() fetches again.
        owner.bindState = BindState.FetchSignature;
    }

    @Override
    protected String doInBackground(String... accounts) {
        return fetchSignature(accounts);
    }

    @Override
    protected void onPostExecute(String result) {
        onSignatureFetched(result);
    }
}
