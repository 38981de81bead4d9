// Stand-in for the backend's account actions (apps.example): `initaccount` (https, /app/api.php,
// LoginRequestTask) answers a signed-in account's bound player and its three notification
// switches; `getappinfo` (/api.php, SignatureTask) gives an account what binding it on the push
// server takes: a signature over account, nonce and expiry. Players and switches are kept per
// account in memory, seeded from stubs/data/accounts.json; a session token counts while the
// sign-in stand-in (PassportServer) still holds it for the account.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreActions {
    private static final SecureRandom random = new SecureRandom();
    /** account -> {player_id, career, sex, name} */
    private static final Map<String, JSONObject> players = new ConcurrentHashMap<>();
    /** account -> {pcgjw, gjwz, yxnrts}, 1 on and 0 off */
    private static final Map<String, JSONObject> switches = new ConcurrentHashMap<>();

    private CoreActions() {
    }

    static void register() throws Exception {
        players.clear();
        switches.clear();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppServer.data("accounts.json").toPath()),
                StandardCharsets.UTF_8));
        for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
            String account = names.next();
            JSONObject entry = seed.getJSONObject(account);
            if (entry.has("player"))
                players.put(account, entry.getJSONObject("player"));
            if (entry.has("baseset"))
                switches.put(account, entry.getJSONObject("baseset"));
        }
        AppServer.action("initaccount", CoreActions::initAccount);
        AppServer.action("getappinfo", CoreActions::appInfo);
    }

    /** From now on the account has this player bound (initaccount answers it). */
    public static void bindPlayer(String account, String playerId, String career, String sex, String name)
            throws JSONException {
        players.put(account, new JSONObject().put("player_id", playerId).put("career", career).put("sex", sex)
                .put("name", name));
    }

    /** From now on the account has no player bound. */
    public static void unbindPlayer(String account) {
        players.remove(account);
    }

    /** The account's bound player {player_id, career, sex, name}, or null. */
    public static JSONObject player(String account) {
        return players.get(account);
    }

    /** The account's notification switches {pcgjw, gjwz, yxnrts} (1 on, 0 off; all on at first); changes stay. */
    public static JSONObject switches(String account) throws JSONException {
        JSONObject fresh = new JSONObject().put("pcgjw", 1).put("gjwz", 1).put("yxnrts", 1);
        JSONObject known = switches.putIfAbsent(account, fresh);
        return known == null ? fresh : known;
    }

    /** Whether a request's token (and account) is a session the sign-in server holds; else answer code -1. */
    public static boolean signedIn(Map<String, String> params) {
        String account = PassportServer.account(String.valueOf(params.get("token")));
        return account != null && account.equals(params.get("account"));
    }

    /** code 1 with the player (and switches), code 0 with the switches when none is bound, -1 when not signed in. */
    private static String initAccount(Map<String, String> params) throws JSONException {
        if (!signedIn(params))
            return new JSONObject().put("code", -1).put("msg", "登录已过期").toString();
        String account = params.get("account");
        JSONObject player = players.get(account);
        JSONObject data = player == null ? new JSONObject() : new JSONObject(player.toString());
        data.put("baseset", switches(account));
        return new JSONObject().put("code", player == null ? 0 : 1).put("data", data).toString();
    }

    /** code 1 with {expire_time, nonce, signature}: SHA-256 (hex) of account, nonce and expiry (seconds). */
    private static String appInfo(Map<String, String> params) throws Exception {
        String account = params.get("account");
        if (account == null || account.isEmpty())
            return new JSONObject().put("code", 0).put("msg", "缺少账号").toString();
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        String nonce = String.format("%016x", new BigInteger(1, bytes));
        String expire = String.valueOf(System.currentTimeMillis() / 1000 + 86400);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((account + nonce + expire).getBytes(StandardCharsets.UTF_8));
        JSONObject data = new JSONObject().put("expire_time", expire).put("nonce", nonce)
                .put("signature", String.format("%064x", new BigInteger(1, digest)));
        return new JSONObject().put("code", 1).put("data", data).toString();
    }
}
