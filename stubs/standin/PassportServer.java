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

    /** One request's answer (a text body). */
    private interface Answer {
        String to(HttpExchange exchange) throws Exception;
    }

    /** Loads keys and seed and adds the server's paths to Web (before Web.start()). */
    public static void start() throws Exception {
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        serverKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/passport/server_private.der"))));
        clientKey = rsa.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/passport/client_public.der"))));
        for (Map<?, ?> map : Arrays.asList(passwords, bindings, apps, tokens, tickets, webTickets))
            map.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/passport/accounts.txt"), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("account"))
                passwords.put(words[1], md5(words[2]));
            else if (words[0].equals("bind"))
                bindings.put(words[1] + " " + words[2], words[3]);
        }
        route("/services/initSdk", PassportServer::initSdk);
        route("/services/safeUserLoginForMob", PassportServer::login);
        route("/services/safeRemoveMobToken", PassportServer::removeToken);
        route("/interfaces/shareLogin/queryLoginInfo.do", PassportServer::queryLoginInfo);
        route("/interfaces/shareLogin/exchageToken.do", PassportServer::exchangeTicket);
        route("/outerLogin/oauth2/exchageMobLoginToken.do", exchange -> exchangeBound(exchange, "target", "access_token"));
        route("/outerLogin/oauth2/exchageAlipayOauthToken.do", exchange -> exchangeBound(exchange, null, "auth_code"));
        route("/interfaces/mobileapp/exchangeTicketByMobToken.do", PassportServer::webTicket);
        Web.route("/sharelg/view.do", PassportServer::shareView);
        Web.route("/services/ticketlogin", PassportServer::ticketLogin);
    }

    private static void route(String path, Answer answer) {
        Web.route(path, exchange -> {
            String reply;
            try {
                reply = answer.to(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
            Web.reply(exchange, reply);
        });
    }

    /** product, pinfo (RSA: 4 chars + request AES key), params -> the app's new id and key. */
    private static String initSdk(HttpExchange exchange) throws Exception {
        Map<String, String> query = Web.params(exchange);
        String product = query.get("product");
        Map<String, String> params;
        try {
            byte[] pinfo = rsa(Cipher.DECRYPT_MODE, serverKey, Base64.getMimeDecoder().decode(query.get("pinfo")));
            String requestKey = new String(Arrays.copyOfRange(pinfo, pinfo.length - 32, pinfo.length), StandardCharsets.US_ASCII);
            params = parse(decrypt(requestKey, query.get("params")));
        } catch (Exception e) {
            return status("result", 401, "illegal request");
        }
        if (!verify(product + "1.2.4" + params.get("uniqueID") + params.get("ctt"), params.get("sign")))
            return status("result", 401, "sign error");
        String id = randomHex(8);
        String key = randomHex(16);
        apps.put(id, new String[] {key, product});
        String replyKey = randomHex(16);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(serverKey);
        signature.update((id + key).getBytes(StandardCharsets.UTF_8));
        JSONObject account = new JSONObject().put("id", id).put("key", key).put("sign", Base64.getEncoder().encodeToString(signature.sign()));
        return new JSONObject().put("result", 201).put("msg", encrypt(replyKey, account.toString()))
                .put("key", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, clientKey, replyKey.getBytes(StandardCharsets.US_ASCII))))
                .toString();
    }

    /** username (name@163.com when bare), password (md5) -> a token, as lines: code, message, account, result=AES(username, token). */
    private static String login(HttpExchange exchange) throws Exception {
        Request request = Request.open(exchange);
        if (request == null)
            return "401\nillegal request";
        String account = request.params.get("username");
        if (!account.contains("@"))
            account += "@163.com";
        String password = passwords.get(account);
        if (password == null)
            return "420\nno such account";
        if (!password.equals(request.params.get("password")))
            return "460\nwrong password";
        return "201\nok\n" + account + "\nresult=" + encrypt(request.key, "username=" + account + "&token=" + newToken(account, request));
    }

    /** token -> dropped. */
    private static String removeToken(HttpExchange exchange) throws Exception {
        Request request = Request.open(exchange);
        if (request == null)
            return "401\nillegal request";
        return tokens.remove(String.valueOf(request.params.get("token"))) == null ? "404\nno such token" : "200\nok";
    }

    /** sign, ctt -> a ticket for every account signed in on the asking device. */
    private static String queryLoginInfo(HttpExchange exchange) throws Exception {
        Request request = Request.open(exchange);
        String device = request == null ? null : request.params.get("uniqueID");
        if (request == null || !verify(URLEncoder.encode(SIGN_PREFIX + device + request.params.get("ctt"), "UTF-8"), request.params.get("sign")))
            return status("result", 401, "illegal request");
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
            return status("result", 404, "no login info");
        return new JSONObject().put("result", 201).put("msg", encrypt(request.key, list.toString())).toString();
    }

    /** ticket, sign -> the ticket's account with a new token. */
    private static String exchangeTicket(HttpExchange exchange) throws Exception {
        Request request = Request.open(exchange);
        String ticket = request == null ? null : request.params.get("ticket");
        if (request == null || !verify(URLEncoder.encode(ticket + request.params.get("uniqueID"), "UTF-8"), request.params.get("sign")))
            return status("result", 401, "illegal request");
        String account = tickets.remove(ticket);
        if (account == null)
            return status("result", 404, "ticket invalid");
        return new JSONObject().put("result", 201).put("msg", encrypt(request.key, signedIn(account, request))).toString();
    }

    /** [target,] a third-party token or an Alipay auth code -> the account bound to it, with a new token. */
    private static String exchangeBound(HttpExchange exchange, String targetName, String tokenName) throws Exception {
        Request request = Request.open(exchange);
        if (request == null)
            return status("retCode", 401, "illegal request");
        String target = targetName == null ? "alipay" : request.params.get(targetName);
        String account = bindings.get(target + " " + request.params.get(tokenName));
        if (account == null)
            return status("retCode", 404, "token invalid");
        return new JSONObject(status("retCode", 200, "ok")).put("result", encrypt(request.key, signedIn(account, request))).toString();
    }

    /** reg.163.com: token -> a web ticket (one JSON line, the ticket AES-encrypted). */
    private static String webTicket(HttpExchange exchange) throws Exception {
        Request request = Request.open(exchange);
        String[] session = request == null ? null : tokens.get(String.valueOf(request.params.get("token")));
        if (session == null)
            return status("retCode", 404, "no such token");
        String ticket = randomHex(16);
        webTickets.put(ticket, session[0]);
        return new JSONObject().put("retCode", 200).put("ticket", encrypt(request.key, ticket)).toString();
    }

    /** The share-login page (stubs/passport/sharelg.html), for a known app. */
    private static void shareView(HttpExchange exchange) throws IOException {
        if (Request.open(exchange) == null)
            Web.reply(exchange, 403, "text/plain; charset=utf-8", "illegal request".getBytes(StandardCharsets.UTF_8));
        else
            Web.reply(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(Paths.get("stubs/passport/sharelg.html")));
    }

    /** reg.163.com: a web ticket signs the web view in and sends it on to url. */
    private static void ticketLogin(HttpExchange exchange) throws IOException {
        Map<String, String> query = Web.params(exchange);
        if (webTickets.remove(String.valueOf(query.get("ticket"))) == null) {
            Web.reply(exchange, 403, "text/plain; charset=utf-8", "ticket invalid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Location", query.get("url"));
        Web.reply(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** The account a session token was given to, or null (unknown or dropped). */
    public static String account(String token) {
        String[] session = tokens.get(token);
        return session == null ? null : session[0];
    }

    /** {"username", "token"} with a new token for the account on the asking app and device. */
    private static String signedIn(String account, Request request) throws JSONException {
        return new JSONObject().put("username", account).put("token", newToken(account, request)).toString();
    }

    /** {result, msg} or {retCode, retDesc}, after the key the client reads the code under. */
    private static String status(String codeKey, int code, String message) throws JSONException {
        return new JSONObject().put(codeKey, code).put(codeKey.equals("retCode") ? "retDesc" : "msg", message).toString();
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

        /** null for an unknown app. */
        static Request open(HttpExchange exchange) throws IOException {
            Map<String, String> query = Web.params(exchange);
            String[] app = apps.get(String.valueOf(query.get("id")));
            if (app == null)
                return null;
            Request request = new Request();
            request.key = app[0];
            request.product = app[1];
            try {
                request.params = parse(decrypt(app[0], query.get("params")));
            } catch (Exception e) {
                throw new IOException(e);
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
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    /** AES/ECB/PKCS5 with a hex key, to uppercase hex. */
    private static String encrypt(String keyHex, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(keyHex), "AES"));
        return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String keyHex, String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(keyHex), "AES"));
        return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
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
