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

    protected String fetchSignature(String... tokens) {
        if(tokens == null || tokens.length!=1 || TextUtils.isEmpty(tokens[0]))
            return null;

        LoginManager loginManager = LoginManager.getInstance();
        List<KeyValue> keyValues = new ArrayList<>();

        keyValues.add(new KeyValue("action","getappinfo"));
        keyValues.add(new KeyValue("account",tokens[0]));
        if(loginManager.canAutoLogin()){
            String sessionToken = loginManager.getSessionToken();
            keyValues.add(new KeyValue("token",sessionToken));
            keyValues.add(new KeyValue("token_id",loginManager.getAuthCode()));
        }
        String baseUrl = "https://apps.example/api.php";
        String url = NetUtils.buildUrlFromList(baseUrl,keyValues);

        // the full url carries the session token, so only the base address is logged
        Logger.log("AskForSignatureTask url:"+baseUrl);

        String sig = null;
        HttpURLConnection connection = null;
        try {
            URL url1 = new URL(url);
            connection = (HttpURLConnection)url1.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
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
        owner.signatureTask = null;
        if (result != null) {
            // the result holds the signature and nonce, so its content is not logged
            Logger.log("AskForSignatureTask result received");
            try {
                JSONObject builderResult = new JSONObject(result);
                int code = builderResult.getInt("code");
                if (code == 1) {
                    JSONObject builderData = builderResult.getJSONObject("data");
                    String expiredTime = builderData.getString("expire_time");
                    String nonce = builderData.getString("nonce");
                    String sig = builderData.getString("signature");
                    owner.saveSignature(sig, nonce, expiredTime);
                    owner.bindState = BindState.No;
                    owner.start();
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        owner.bindState = BindState.FetchSignature;
    }

    @Override
    protected String doInBackground(String... tokens) {
        return fetchSignature(tokens);
    }

    @Override
    protected void onPostExecute(String result) {
        onSignatureFetched(result);
    }
}
