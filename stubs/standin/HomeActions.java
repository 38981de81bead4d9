// Stand-in for the backend's Home, login-queue and settings actions: `bindplayer` (api.example,
// BindPlayerTask) binds the player a QR key names to the signed-in account; `unbindplayer`
// (server.example, UnbindPlayerTask) unbinds it when the key signs account and player id;
// `fetchservers` (apps.example, ServerListTask) lists the areas and their servers; `askforqueue`
// and `cancelqueue` (api.example) put the account in a server's queue and take it out;
// `queryqueue` (apps.example, QueuePollTask) answers the channel and the place, which moves on by
// the server's step each time it is asked; `baseset` (server.example, BaseSettingTask) turns one of
// the account's notification switches on or off. Players and switches are CoreActions' per-account
// state; QR keys and servers are seeded from stubs/data/home.json; queues are kept in memory.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HomeActions {
    private static JSONObject seed;
    /** account -> {server id, place} */
    private static final Map<String, String[]> queued = new ConcurrentHashMap<>();

    private HomeActions() {
    }

    static void register() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(AppServer.data("home.json").toPath()), StandardCharsets.UTF_8));
        queued.clear();
        AppServer.action("bindplayer", HomeActions::bindPlayer);
        AppServer.action("unbindplayer", HomeActions::unbindPlayer);
        AppServer.action("fetchservers", HomeActions::fetchServers);
        AppServer.action("askforqueue", HomeActions::askForQueue);
        AppServer.action("cancelqueue", HomeActions::cancelQueue);
        AppServer.action("queryqueue", HomeActions::queryQueue);
        AppServer.action("baseset", HomeActions::baseSet);
    }

    /** The server drops the account's place in the queue it waits in. */
    public static void dropPlace(String account) {
        queued.remove(account);
    }

    private static String answer(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message).toString();
    }

    private static String expired() throws JSONException {
        return answer(-1, "登录已过期");
    }

    private static String bindPlayer(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        JSONObject player = seed.getJSONObject("qr_keys").optJSONObject(String.valueOf(params.get("key")));
        if (player == null)
            return answer(2, "二维码无效");
        CoreActions.bindPlayer(params.get("account"), player.getString("player_id"), player.getString("career"),
                player.getString("sex"), player.getString("name"));
        return new JSONObject().put("code", 1).put("data", CoreActions.player(params.get("account"))).toString();
    }

    /** key = uppercase MD5 of account + "&" + player_id + "&" + YOUR_SIGN_SALT. */
    private static String unbindPlayer(Map<String, String> params) throws Exception {
        String account = params.get("account");
        String playerId = params.get("player_id");
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((account + "&" + playerId + "&YOUR_SIGN_SALT").getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032X", new BigInteger(1, digest)).equals(params.get("key")))
            return answer(2, "签名错误");
        JSONObject player = CoreActions.player(account);
        if (player == null || !player.getString("player_id").equals(playerId))
            return answer(3, "该角色未绑定");
        CoreActions.unbindPlayer(account);
        return new JSONObject().put("code", 1).toString();
    }

    private static String fetchServers(Map<String, String> params) throws JSONException {
        JSONArray areas = seed.getJSONArray("areas");
        JSONArray data = new JSONArray();
        for (int i = 0; i < areas.length(); i++) {
            JSONArray servers = areas.getJSONObject(i).getJSONArray("servers");
            JSONArray area = new JSONArray().put(areas.getJSONObject(i).getString("name"));
            for (int j = 0; j < servers.length(); j++)
                area.put(servers.getJSONObject(j).getString("name") + ";" + servers.getJSONObject(j).getString("id"));
            data.put(area);
        }
        return new JSONObject().put("code", 1).put("data", data).toString();
    }

    private static JSONObject server(String id) throws JSONException {
        JSONArray areas = seed.getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONArray servers = areas.getJSONObject(i).getJSONArray("servers");
            for (int j = 0; j < servers.length(); j++)
                if (servers.getJSONObject(j).getString("id").equals(id))
                    return servers.getJSONObject(j);
        }
        return null;
    }

    /** code 1 queued at the server's waiting count; 2 when no one waits; a message for an unknown or closed server. */
    private static String askForQueue(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        JSONObject server = server(params.get("server_id"));
        if (server == null)
            return answer(4, "服务器不存在");
        if (server.optBoolean("maintenance"))
            return answer(5, server.getString("name") + "正在维护，暂停排队");
        if (server.getInt("waiting") == 0)
            return answer(2, server.getString("name") + "当前无需排队");
        queued.put(params.get("account"), new String[] {params.get("server_id"), String.valueOf(server.getInt("waiting"))});
        return new JSONObject().put("code", 1).toString();
    }

    private static String cancelQueue(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        String[] place = queued.get(params.get("account"));
        if (place == null || !place[0].equals(params.get("server_id")))
            return answer(3, "未在排队中");
        queued.remove(params.get("account"));
        return new JSONObject().put("code", 1).toString();
    }

    /** code 1 with the channel and place (then the place moves on by the step); 0 once through; 3 when not queued. */
    private static String queryQueue(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        String[] place = queued.get(params.get("account"));
        if (place == null || !place[0].equals(params.get("server_id")))
            return answer(3, "未在排队中");
        int position = Integer.parseInt(place[1]);
        if (position <= 0) {
            queued.remove(params.get("account"));
            return new JSONObject().put("code", 0).toString();
        }
        JSONObject server = server(place[0]);
        place[1] = String.valueOf(position - server.getInt("step"));
        JSONObject data = new JSONObject().put("queue_name", server.getString("channel")).put("queue_pos", String.valueOf(position));
        return new JSONObject().put("code", 1).put("data", data).toString();
    }

    /** settype pcgjw | gjwz | yxnrts (the game one needs a bound player), setstatus 1 on | 2 off. */
    private static String baseSet(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        String type = String.valueOf(params.get("settype"));
        JSONObject switches = CoreActions.switches(params.get("account"));
        if (!switches.has(type))
            return answer(2, "未知的设置");
        if (type.equals("yxnrts") && CoreActions.player(params.get("account")) == null)
            return answer(3, "请先绑定角色");
        switches.put(type, "1".equals(params.get("setstatus")) ? 1 : 0);
        return new JSONObject().put("code", 1).toString();
    }
}
