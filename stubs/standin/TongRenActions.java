// Stand-in for the backend's fan works (TongRen) at apps.example/qn_app/api.php: action
// `fetchtongren` (RenPageTask) answers one page of the items, newest first, and action
// `fetchsingletongren` (SingleRenTask) one item by id (an article's previous/next chapter). Each
// item carries the asking account's vote (user_vote 1 once it liked the item, 0 without login).
// Seeded from stubs/data/tongren.json (fields an item leaves out are answered empty or 0); like and
// comment counts and the votes per account are kept in memory. A request with login parameters
// must be a session the sign-in stand-in holds, else code -1. A test can take the list down.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TongRenActions {
    private static final String[] TEXTS = {"title", "author", "share_url", "image_url", "record_url", "record_time",
            "url", "description", "prelink", "nextlink", "remark"};
    private static final String[] NUMBERS = {"image_width", "image_height", "like_num", "comment_num"};
    /** The items, newest first. */
    private static final List<JSONObject> items = new CopyOnWriteArrayList<>();
    /** account -> ids of the items it liked */
    private static final Map<String, Set<String>> votes = new ConcurrentHashMap<>();
    /** The pages asked for, in order. */
    public static final List<Integer> pagesAsked = new CopyOnWriteArrayList<>();
    private static int pageSize;
    private static volatile boolean down;

    private TongRenActions() {
    }

    static void register() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppServer.data("tongren.json").toPath()),
                StandardCharsets.UTF_8));
        pageSize = seed.getInt("page_size");
        items.clear();
        JSONArray seedItems = seed.getJSONArray("items");
        for (int i = 0; i < seedItems.length(); i++) {
            JSONObject item = seedItems.getJSONObject(i);
            for (String name : TEXTS)
                item.put(name, item.optString(name));
            for (String name : NUMBERS)
                item.put(name, item.optInt(name));
            items.add(item);
        }
        votes.clear();
        pagesAsked.clear();
        down = false;
        AppServer.action("fetchtongren", TongRenActions::fetchPage);
        AppServer.action("fetchsingletongren", TongRenActions::fetchOne);
    }

    /** While down, every list request fails (HTTP 500). */
    public static void down(boolean isDown) {
        down = isDown;
    }

    /** The account likes the item (its like count goes up); false if it had liked it before. */
    public static synchronized boolean like(String account, String id) throws JSONException {
        JSONObject item = item(id);
        if (item == null || !votes.computeIfAbsent(account, a -> ConcurrentHashMap.newKeySet()).add(id))
            return false;
        item.put("like_num", item.getInt("like_num") + 1);
        return true;
    }

    /** One more comment on the item. */
    public static synchronized void commented(String id) throws JSONException {
        JSONObject item = item(id);
        if (item != null)
            item.put("comment_num", item.getInt("comment_num") + 1);
    }

    private static JSONObject item(String id) {
        for (JSONObject item : items)
            if (item.optString("id").equals(id))
                return item;
        return null;
    }

    /** The item as the account sees it: with user_vote. */
    private static synchronized JSONObject seenBy(JSONObject item, String account) throws JSONException {
        Set<String> liked = account == null ? null : votes.get(account);
        return new JSONObject(item.toString()).put("user_vote", liked != null && liked.contains(item.getString("id")) ? 1 : 0);
    }

    private static String expired() throws JSONException {
        return new JSONObject().put("code", -1).put("msg", "登录已过期").toString();
    }

    private static String fetchPage(Map<String, String> params) throws JSONException {
        int page = Integer.parseInt(params.get("page"));
        pagesAsked.add(page);
        if (down)
            throw new IllegalStateException("the list is down");
        if (params.containsKey("token") && !CoreActions.signedIn(params))
            return expired();
        int pageCount = (items.size() + pageSize - 1) / pageSize;
        if (page < 1 || page > pageCount)
            return new JSONObject().put("code", 0).put("msg", "没有第 " + page + " 页").toString();
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, items.size()); i++)
            data.put(seenBy(items.get(i), params.get("account")));
        return new JSONObject().put("code", 1).put("msg", pageCount).put("data", data).toString();
    }

    private static String fetchOne(Map<String, String> params) throws JSONException {
        if (params.containsKey("token") && !CoreActions.signedIn(params))
            return expired();
        JSONObject item = item(params.get("id"));
        if (item == null)
            return new JSONObject().put("code", 0).put("msg", "作品不存在").toString();
        return new JSONObject().put("code", 1).put("data", new JSONArray().put(seenBy(item, params.get("account"))))
                .toString();
    }
}
