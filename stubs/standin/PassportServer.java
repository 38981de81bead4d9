// Stand-in for the sign-in server the sign-in SDK (com/netease/loginapi) talks to: passport.example
// over HTTPS (and HTTP for the share-login page) and reg.163.com's ticket exchange, served by Web.
// Speaks the SDK's own protocol and crypto: it holds its RSA private key and the client's RSA
// public key (stubs/passport/*.der; the app holds the other halves as string resources), gives
// each initialised app an id and AES key, and reads each request's parameters with that key.
// Accounts and third-party bindings come from stubs/passport/accounts.txt; apps, tokens and
// tickets are kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PassportServer {
    private static final String VERSION = "1.2.4";
    private static final String SIGN_PREFIX = "SIGN_PREFIX_PLACEHOLDER";
    private static final SecureRandom random = new SecureRandom();

    /** account -> md5 of its password (lowercase hex, as the client sends it) */
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** "target token" -> account */
    private static final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** app id -> {AES key, product} */
    private static final Map<String, String[]> apps = new ConcurrentHashMap<>();
    /** token -> {account, device uniqueID, product} */
    private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    /** share-login ticket -> account */
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** web ticket (reg.163.com) -> account */
    private static final Map<String, String> webTickets = new ConcurrentHashMap<>();
    private static PrivateKey serverKey;
    private static PublicKey clientKey;

    private PassportServer() {
    }

    /** Loads keys and seed and adds the server's paths to Web (before Web.start()). */
    public static void start() throws Exception {
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        serverKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/passport/server_private.der"))));
        clientKey = rsa.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/passport/client_public.der"))));
        passwords.clear();
        bindings.clear();
        apps.clear();
        tokens.clear();
        tickets.clear();
        webTickets.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/passport/accounts.txt"), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("account"))
                passwords.put(words[1], md5(words[2]));
            else if (words[0].equals("bind"))
                bindings.put(words[1] + " " + words[2], words[3]);
        }
        Web.route("/services/initSdk", PassportServer::initSdk);
        Web.route("/services/safeUserLoginForMob", PassportServer::login);
        Web.route("/services/safeRemoveMobToken", PassportServer::removeToken);
        Web.route("/interfaces/shareLogin/queryLoginInfo.do", PassportServer::queryLoginInfo);
        Web.route("/interfaces/shareLogin/exchageToken.do", PassportServer::exchangeTicket);
        Web.route("/outerLogin/oauth2/exchageMobLoginToken.do", PassportServer::exchangeMobToken);
        Web.route("/outerLogin/oauth2/exchageAlipayOauthToken.do", PassportServer::exchangeAlipayCode);
        Web.route("/sharelg/view.do", PassportServer::shareView);
        Web.route("/interfaces/mobileapp/exchangeTicketByMobToken.do", PassportServer::webTicket);
        Web.route("/services/ticketlogin", PassportServer::ticketLogin);
    }

    /** product, pinfo (RSA: 4 chars + request AES key), params -> the app's new id and key. */
    private static void initSdk(HttpExchange exchange) throws IOException {
        Map<String, String> query = Web.params(exchange);
        JSONObject reply = new JSONObject();
        try {
            byte[] pinfo = rsa(Cipher.DECRYPT_MODE, serverKey, Base64.getMimeDecoder().decode(query.get("pinfo")));
            String requestKey = new String(Arrays.copyOfRange(pinfo, pinfo.length - 32, pinfo.length), StandardCharsets.US_ASCII);
            Map<String, String> params = parse(aesDecrypt(requestKey, query.get("params")));
            String product = query.get("product");
            if (!verify(product + VERSION + params.get("uniqueID") + params.get("ctt"), params.get("sign"))) {
                reply.put("result", 401).put("msg", "sign error");
            } else {
                String id = randomHex(8);
                String key = randomHex(16);
                apps.put(id, new String[] {key, product});
                String replyKey = randomHex(16);
                JSONObject account = new JSONObject().put("id", id).put("key", key).put("sign", sign(id + key));
                reply.put("result", 201).put("msg", aesEncrypt(replyKey, account.toString()))
                        .put("key", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, clientKey, replyKey.getBytes(StandardCharsets.US_ASCII))));
            }
        } catch (RuntimeException | GeneralSecurityException | JSONException e) {
            reply = status("result", 401, "illegal request");
        }
        Web.reply(exchange, reply.toString());
    }

    /** username, password (md5) -> a token, as lines: code, message, account, result=AES(username, token). */
    private static void login(HttpExchange exchange) throws IOException {
        Request request = Request.open(exchange);
        String reply;
        if (request == null) {
            reply = "401\nillegal request";
        } else {
            String account = request.params.get("username");
            String password = passwords.get(account);
            if (password == null)
                reply = "420\nno such account";
            else if (!password.equals(request.params.get("password")))
                reply = "460\nwrong password";
            else
                reply = "201\nok\n" + account + "\nresult=" + encrypt(request.key, "username=" + account + "&token=" + newToken(account, request));
        }
        Web.reply(exchange, reply);
    }

    /** token -> dropped. */
    private static void removeToken(HttpExchange exchange) throws IOException {
        Request request = Request.open(exchange);
        if (request == null)
            Web.reply(exchange, "401\nillegal request");
        else if (tokens.remove(request.params.get("token")) == null)
            Web.reply(exchange, "404\nno such token");
        else
            Web.reply(exchange, "200\nok");
    }

    /** sign, ctt -> a ticket for every account signed in on the asking device. */
    private static void queryLoginInfo(HttpExchange exchange) throws IOException {
        Request request = Request.open(exchange);
        String device = request == null ? null : request.params.get("uniqueID");
        if (request == null || !verify(URLEncoder.encode(SIGN_PREFIX + device + request.params.get("ctt"), "UTF-8"), request.params.get("sign"))) {
            Web.reply(exchange, status("result", 401, "illegal request").toString());
            return;
        }
        try {
            JSONArray list = new JSONArray();
            for (String[] session : tokens.values()) {
                if (!session[1].equals(device))
                    continue;
                String ticket = randomHex(16);
                tickets.put(ticket, session[0]);
                list.put(new JSONObject().put("logo", "").put("product", session[2]).put("productName", session[2])
                        .put("scheme", "").put("ticket", ticket).put("uico", "").put("username", session[0]));
            }
            if (list.length() == 0)
                Web.reply(exchange, status("result", 404, "no login info").toString());
            else
                Web.reply(exchange, new JSONObject().put("result", 201).put("msg", aesEncrypt(request.key, list.toString())).toString());
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** ticket, sign -> the ticket's account with a new token. */
    private static void exchangeTicket(HttpExchange exchange) throws IOException {
        Request request = Request.open(exchange);
        String ticket = request == null ? null : request.params.get("ticket");
        if (request == null || !verify(URLEncoder.encode(ticket + request.params.get("uniqueID"), "UTF-8"), request.params.get("sign"))) {
            Web.reply(exchange, status("result", 401, "illegal request").toString());
            return;
        }
        String account = tickets.remove(ticket);
        Web.reply(exchange, signedIn(request, account, "result", 201, "msg", "ticket invalid"));
    }

    /** target, access_token (a third-party token) -> its bound account with a new token. */
    private static void exchangeMobToken(HttpExchange exchange) throws IOException {
        Request request = Request.open(exchange);
        if (request == null) {
            Web.reply(exchange, status("retCode", 401, "illegal request").toString());
            return;
        }
        String account = bindings.get(request.params.get("target") + " " + request.params.get("access_token"));
        Web.reply(exchange, signedIn(request, account, "retCode", 200, "result", "token invalid"));
    }

    /** auth_code (an Alipay auth code) -> its bound account with a new token. */
    private static void exchangeAlipayCode(HttpExchange exchange) throws IOException {
        Request request = Request.open(exchange);
        if (request == null) {
            Web.reply(exchange, status("retCode", 401, "illegal request").toString());
            return;
        }
        String account = bindings.get("alipay " + request.params.get("auth_code"));
        Web.reply(exchange, signedIn(request, account, "retCode", 200, "result", "auth code invalid"));
    }

    /** The share-login page (stubs/passport/sharelg.html), for a known app. */
    private static void shareView(HttpExchange exchange) throws IOException {
        if (Request.open(exchange) == null)
            Web.reply(exchange, 403, "text/plain; charset=utf-8", "illegal request".getBytes(StandardCharsets.UTF_8));
        else
            Web.reply(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(Paths.get("stubs/passport/sharelg.html")));
    }

    /** reg.163.com: token -> a web ticket (one JSON line, the ticket AES-encrypted). */
    private static void webTicket(HttpExchange exchange) throws IOException {
        Request request = Request.open(exchange);
        String[] session = request == null ? null : tokens.get(String.valueOf(request.params.get("token")));
        try {
            if (session == null) {
                Web.reply(exchange, status("retCode", 404, "no such token").toString());
            } else {
                String ticket = randomHex(16);
                webTickets.put(ticket, session[0]);
                Web.reply(exchange, new JSONObject().put("retCode", 200).put("ticket", aesEncrypt(request.key, ticket)).toString());
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** reg.163.com: a web ticket signs the web view in and sends it on to url. */
    private static void ticketLogin(HttpExchange exchange) throws IOException {
        Map<String, String> query = Web.params(exchange);
        String account = webTickets.remove(String.valueOf(query.get("ticket")));
        if (account == null) {
            Web.reply(exchange, 403, "text/plain; charset=utf-8", "ticket invalid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Location", query.get("url"));
        Web.reply(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** {codeKey: success, dataKey: AES({username, token})} for an account, else {codeKey: 404}. */
    private static String signedIn(Request request, String account, String codeKey, int success, String dataKey, String failure) throws IOException {
        try {
            if (account == null)
                return status(codeKey, 404, failure).toString();
            JSONObject user = new JSONObject().put("username", account).put("token", newToken(account, request));
            return status(codeKey, success, "ok").put(dataKey, aesEncrypt(request.key, user.toString())).toString();
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** {result, msg} or {retCode, retDesc}, after the key the client reads the code under. */
    private static JSONObject status(String codeKey, int code, String message) {
        try {
            return new JSONObject().put(codeKey, code).put(codeKey.equals("retCode") ? "retDesc" : "msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken(String account, Request request) {
        String token = randomHex(16);
        tokens.put(token, new String[] {account, String.valueOf(request.params.get("uniqueID")), request.product});
        return token;
    }

    /** A request of an initialised app: id and params = AES(app key, "k=v&k=v..."). */
    private static final class Request {
        String key;
        String product;
        Map<String, String> params;

        /** null for an unknown app or params that do not decrypt. */
        static Request open(HttpExchange exchange) throws IOException {
            Map<String, String> query = Web.params(exchange);
            String[] app = apps.get(String.valueOf(query.get("id")));
            if (app == null)
                return null;
            Request request = new Request();
            request.key = app[0];
            request.product = app[1];
            try {
                request.params = parse(aesDecrypt(app[0], query.get("params")));
            } catch (RuntimeException | GeneralSecurityException e) {
                return null;
            }
            return request;
        }
    }

    /** "k=v&k=v..." (values as sent, only the sign values URL-encoded) -> map. */
    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    /** A client signature: URL-encoded Base64 of SHA256withRSA with the client's private key. */
    private static boolean verify(String content, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(clientKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(URLDecoder.decode(sign, "UTF-8")));
        } catch (RuntimeException | GeneralSecurityException | IOException e) {
            return false;
        }
    }

    private static String sign(String content) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(serverKey);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static String encrypt(String keyHex, String text) throws IOException {
        try {
            return aesEncrypt(keyHex, text);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String aesEncrypt(String keyHex, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(keyHex), "AES"));
        return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String aesDecrypt(String keyHex, String hex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(keyHex), "AES"));
        return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws GeneralSecurityException {
        return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return toHex(data);
    }

    private static String toHex(byte[] data) {
        return String.format("%0" + data.length * 2 + "X", new BigInteger(1, data));
    }

    private static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}
