/*
 * Builds the request URLs for login, SDK initialization, share login and token removal. Most
 * builders write a plaintext query string of their own fields, add the device fields from
 * buildCommonParams and often the username, and AES-encrypt it with AccountStore.getKey(). They
 * then append "id=<id>&params=<cipher>" with both values URL-encoded. buildInitSdkUrl instead
 * makes a fresh AES key, sends it RSA-encrypted as pinfo and signs its inputs with the client
 * private key. The static lastLocation, set through setLastLocation, is shared by every call. On
 * exceptions the builders log and return null.
 */
package com.netease.loginapi.url;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.netease.loginapi.AccountStore;
import com.netease.loginapi.LoginLog;
import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.Md5Util;
import com.netease.loginapi.util.RsaUtil;
import com.netease.loginapi.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Builds the request URLs of the passport protocol. */
public class ProtocolUrls {

    /**
     * Null until setLastLocation is called with a value. While it is null, longitude and latitude
     * go out as empty values.
     */
    private static Location lastLocation;


    /**
     * Returns the fixed registration page URL with no parameters and no encryption.
     */
    public static String getRegClientUrl() {
        StringBuilder builder = new StringBuilder("https://passport.example");
        builder.append("/reg/regClient.jsp");
        return builder.toString();
    }

    /**
     * Returns null for an empty access token before anything is stored. openId is sent only when
     * target is 13.
     */
    public static String buildTokenLoginUrl(int target, String accessToken, String openId, Context context) {
        if (TextUtils.isEmpty(accessToken)) {
            LoginLog.logInfo("NEProtocol", "access token is empty");
            return null;
        }
        // The token is stored even if encryption below fails and the method returns null.
        AccountStore.setAccessToken(accessToken);
        StringBuilder url = new StringBuilder("https://passport.example/outerLogin/oauth2/exchageMobLoginToken.do?");

        StringBuilder params = new StringBuilder();
        params.append("target")
                .append("=").append(target);
        params.append("&access_token")
                .append("=").append(accessToken)
                .append(buildCommonParams(context))
                .append(usernameParam());
        if(target == 13){
            params.append("&openid")
                    .append("=").append(openId);
        }

        // A LinkedHashMap keeps insertion order, so "id" comes first. The "&" inside the "&params"
        // key is the separator, because keys are appended unencoded and only values are encoded.
        // Example: id "a1" and cipher "x+y/" give "?id=a1&params=x%2By%2F".
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        try {
            paramsMap.put("id", AccountStore.getId());
            paramsMap.put("&params",
                    AesUtil.encrypt(params.toString(), AccountStore.getKey()));

            for (String key : paramsMap.keySet()) {
                url.append(key).append("=").append(urlEncode(paramsMap.get(key)));
            }
        } catch (Exception e) {
            LoginLog.logInfo("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        return url.toString();
    }


    /**
     * A new AES key is made on each call and is not stored, so the server needs pinfo to read
     * params. The signature covers product, version, unique id and time, and the same ctt is sent
     * inside params for checking.
     */
    public static String buildInitSdkUrl(Context context) {
        String appId = AccountStore.getProduct();
        String uniqueId = DeviceUtil.getUniqueId(context);
        Long ctt = System.currentTimeMillis();

        // The RSA-encrypted text is a 4-character random seed followed by the key. Only aesKey
        // itself, without the seed, encrypts params.
        String seed = StringUtil.randomString(4);
        String aesKey = AesUtil.generateKey();
        String aesKeyString = seed + aesKey;
        String pinfo = null;
        try {
            pinfo = RsaUtil.encryptRsa(aesKeyString.getBytes(), AccountStore.getServerPublicKey());
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        // Removes every whitespace character from the encoded result before it is URL-encoded.
        pinfo = stripWhitespace(pinfo);

        StringBuilder unsignedCipher = new StringBuilder();
        StringBuilder cipherForSign = new StringBuilder();
        // The parts are joined with no separators. Product "p1", unique id "u9" and ctt 1000 give
        // "p11.2.4u91000".
        String avlue = cipherForSign
                .append(appId)
                .append("1.2.4")
                .append(uniqueId)
                .append(ctt)
                .toString();
        String sig = RsaUtil.sign(AccountStore.getClientPrivateKey(), avlue);
        sig = stripWhitespace(sig);
        try {
            // The signature is encoded inside the plaintext, so characters such as "=" or "+"
            // cannot be read as query separators after decryption. The whole cipher is encoded
            // again at 120.
            sig = urlEncode(sig);
        } catch (UnsupportedEncodingException e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }

        // ctt and sign go first because every fragment from buildCommonParams begins with "&".
        unsignedCipher.append("ctt").append("=").append(ctt).append("&");
        unsignedCipher.append("sign").append("=").append(sig);
        unsignedCipher.append(buildCommonParams(context));

        StringBuilder url = new StringBuilder("https://passport.example");
        try {
            // Uses the per-call aesKey, not AccountStore.getKey() as the other builders do.
            String packedCipher = AesUtil.encrypt(unsignedCipher.toString(), aesKey);
            url.append("/services/initSdk")
                    .append("?");
            Map<String, String> paramsMap = new LinkedHashMap<String, String>();
            paramsMap.put("product", AccountStore.getProduct());
            paramsMap.put("&pinfo", pinfo);
            paramsMap.put("&params", packedCipher);

            for (String key : paramsMap.keySet()) {
                url.append(key).append("=").append(urlEncode(paramsMap.get(key)));
            }
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        return url.toString();
    }

    /**
     * Encrypts only the version and the type flag. context is not read.
     */
    public static String buildShareViewUrl(Context context, int flag) {
        StringBuilder params = new StringBuilder();
        StringBuilder url = new StringBuilder("http://passport.example/sharelg/view.do?");
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        try {
            params.append("version=").append("1.2.4");
            params.append("&type=").append(flag);
            paramsMap.put("id", AccountStore.getId());
            paramsMap.put("&params",
                    AesUtil.encrypt(params.toString(), AccountStore.getKey()));

            for (String key : paramsMap.keySet()) {
                url.append(key).append("=").append(urlEncode(paramsMap.get(key)));
            }
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        return url.toString();
    }

    /**
     * Signs the URL-encoded concatenation of ticket and device id with the client private key. The
     * ticket itself is sent unencoded inside the encrypted params.
     */
    public static String buildShareExchangeUrl(Context context, String ticket) {
        String deviceId = DeviceUtil.getUniqueId(context);

        // value to be sign
        StringBuilder valueForSign = new StringBuilder();
        valueForSign.append(ticket).append(deviceId);
        String encodeString = null;
        try {
            encodeString = URLEncoder.encode(valueForSign.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }

        StringBuilder params = new StringBuilder();
        StringBuilder url = new StringBuilder("https://passport.example/interfaces/shareLogin/exchageToken.do?");
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();

        try {
            String privateKey = AccountStore.getClientPrivateKey();
            String sig = RsaUtil.sign(privateKey, encodeString);
            sig = stripWhitespace(sig);
            sig = URLEncoder.encode(sig, "UTF-8");
            params.append("ticket").append("=").append(ticket);
            params.append("&sign").append("=").append(sig);
            params.append(buildCommonParams(context)).append(usernameParam());

            paramsMap.put("id", AccountStore.getId());
            paramsMap.put("&params",
                    AesUtil.encrypt(params.toString(), AccountStore.getKey()));

            for (String key : paramsMap.keySet()) {
                url.append(key).append("=").append(urlEncode(paramsMap.get(key)));
            }
        } catch (UnsupportedEncodingException e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }

        return url.toString();
    }

    /**
     * Uses the caller's id and key rather than AccountStore's. When either is empty, no exception
     * occurs and url stays null. Unlike the other builders, neither the id nor the cipher is
     * URL-encoded here.
     */
    public static String buildAlipayLoginUrl(Context context, String id, String key, String authCode) {
        String url = null;
        try {
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
                LoginLog.logInfo("NEProtocol",
                        "alipay params: " + usernameParam() + buildCommonParams(context));
                url = "https://passport.example/outerLogin/oauth2/exchageAlipayOauthToken.do?id=" + id
                        + "&params="
                        + AesUtil.encrypt("auth_code=" + authCode + usernameParam() + buildCommonParams(context), key);
            }
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        return url;
    }

    public static String buildSafeLoginUrl(Context context, String inputName, String password, boolean isMd5) {
        StringBuilder params = new StringBuilder();
        StringBuilder url = new StringBuilder("https://passport.example/services/safeUserLoginForMob?");
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        try {
            params.append("username").append("=").append(inputName);
            // When isMd5 is false the password is hashed with Md5Util. When it is true the
            // password is taken as already hashed and sent as given.
            if (!isMd5) {
                params.append("&").append("password").append("=").append(Md5Util.md5(password));
                LoginLog.logInfo("safeUser", "isMD5: " + isMd5);
            } else {
                params.append("&").append("password").append("=").append(password);
                LoginLog.logInfo("safeUser", "md5 pwd: " + isMd5);
            }
            params.append(buildCommonParams(context));
            paramsMap.put("id", AccountStore.getId());
            paramsMap.put("&params",
                    AesUtil.encrypt(params.toString(), AccountStore.getKey()));

            for (String key : paramsMap.keySet()) {
                url.append(key).append("=").append(urlEncode(paramsMap.get(key)));
            }
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        return url.toString();
    }

    /**
     * remove spaces, tabs, carriage returns, newlines from a string.
     */
    static String stripWhitespace(String source_) {
        // The "\\s*" alternative already covers tabs, returns and newlines and matches runs of
        // them, so all whitespace is removed: "ab\ncd ef" becomes "abcdef".
        return Pattern.compile("\\s*|\t|\r|\n").matcher(source_).replaceAll("");
    }

    /**
     * Passing null clears the location, so later requests send empty coordinates.
     */
    public static void setLastLocation(Location location) {
        lastLocation = location;
        LoginLog.logInfo("NEProtocol", "setLocation: " + lastLocation);
    }

    /**
     * Always returns the "&username=" prefix, with an empty value when no username is stored. The
     * leading "&" lets it follow any other field.
     */
    private static String usernameParam() {
        if (TextUtils.isEmpty(AccountStore.getUsername())) {
            return "&username=";
        } else {
            return "&username=" + AccountStore.getUsername();
        }
    }

    /**
     * Sends the stored token with the device fields and username, encrypted with the stored key.
     */
    public static String buildRemoveTokenUrl(Context context) {
        StringBuilder params = new StringBuilder();
        StringBuilder url = new StringBuilder("https://passport.example/services/safeRemoveMobToken?");
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        try {
            params.append("token").append("=").append(AccountStore.getToken());
            params.append(buildCommonParams(context)).append(usernameParam());
            paramsMap.put("id", AccountStore.getId());
            paramsMap.put("&params",
                    AesUtil.encrypt(params.toString(), AccountStore.getKey()));

            for (String key : paramsMap.keySet()) {
                url.append(key).append("=").append(urlEncode(paramsMap.get(key)));
            }
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        return url.toString();
    }

    private static String urlEncode(String s)
            throws UnsupportedEncodingException {
        // Form-style UTF-8 encoding turns spaces into "+". UTF-8 is a required charset in Java, so
        // the checked exception is not expected in practice.
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Signs the URL-encoded concatenation of a fixed prefix, the device id and the current time.
     * The same ctt travels in params, so the server can rebuild the signed value.
     */
    public static String buildQueryLoginUrl(Context context) {
        String deviceId = DeviceUtil.getUniqueId(context);
        Long ctt = System.currentTimeMillis();

        // value to be sign
        StringBuilder valueForSign = new StringBuilder();
        valueForSign.append("SIGN_PREFIX_PLACEHOLDER");
        valueForSign.append(deviceId).append(ctt);
        String encodeString = null;
        try {
            encodeString = URLEncoder.encode(valueForSign.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }

        StringBuilder params = new StringBuilder();
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        StringBuilder url = new StringBuilder("https://passport.example/interfaces/shareLogin/queryLoginInfo.do?");
        try {
            String privateKey = AccountStore.getClientPrivateKey();
            String sig = RsaUtil.sign(privateKey, encodeString);
            sig = stripWhitespace(sig);
            sig = URLEncoder.encode(sig, "UTF-8");
            params.append("sign").append("=").append(sig);
            params.append("&ctt").append("=").append(ctt);
            params.append(buildCommonParams(context)).append(usernameParam());

            paramsMap.put("id", AccountStore.getId());
            paramsMap.put("&params",
                    AesUtil.encrypt(params.toString(), AccountStore.getKey()));
            for (String key : paramsMap.keySet()) {
                url.append(key).append("=").append(urlEncode(paramsMap.get(key)));
            }
        } catch (UnsupportedEncodingException e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        } catch (Exception e) {
            LoginLog.logWarn("NEProtocol", LoginLog.toStackString(e));
            return null;
        }
        return url.toString();
    }

    /**
     * Every fragment begins with "&", so the result must follow at least one field. With no
     * location it starts "&longitude=&latitude=&product=...". Values are not URL-encoded here
     * because the whole string is encrypted afterwards.
     */
    private static String buildCommonParams(Context context) {
        StringBuilder params = new StringBuilder();
        if (lastLocation != null) {
            LoginLog.logInfo("NEProtocol", "location00");
            params.append("&longitude=").append(lastLocation.getLongitude());
            params.append("&latitude=").append(lastLocation.getLatitude());
        } else {
            LoginLog.logInfo("NEProtocol", "location11");
            params.append("&longitude=").append("");
            params.append("&latitude=").append("");
        }
        params.append("&product=").append(AccountStore.getProduct());
        params.append("&pdtVersion=").append(DeviceUtil.getAppVersion(context));
        params.append("&mac=").append(DeviceUtil.getMacAddress(context));
        params.append("&deviceType=").append(DeviceUtil.getModelWithoutSpaces());
        params.append("&systemName=").append(DeviceUtil.getOsName());
        params.append("&systemVersion=").append(DeviceUtil.getSdkVersion());
        params.append("&resolution=").append(DeviceUtil.getScreenSize(context));
        params.append("&uniqueID=").append(DeviceUtil.getUniqueId(context));
        // uniqueID_cf carries the same value as uniqueID.
        params.append("&uniqueID_cf=").append(DeviceUtil.getUniqueId(context));
        params.append("&androidID=").append(DeviceUtil.getAndroidId(context));
        params.append("&imei=").append(DeviceUtil.getDeviceIdSafe(context));
        params.append("&carrier=").append(DeviceUtil.getNetworkOperator(context));
        params.append("&network=").append(DeviceUtil.getNetworkType(context));
        LoginLog.logInfo("NEProtocol", "params: " + params.toString());
        return params.toString();
    }

}
