// Stand-in for the backend's fan works (TongRen) at apps.example/qn_app/api.php: action
// `fetchtongren` (RenPageTask) answers one page of the items, newest first, and action
// `fetchsingletongren` (SingleRenTask) one item by id (an article's previous/next chapter). Each
// item carries the asking account's vote (user_vote 1 once it liked the item, 0 without login).
// Seeded from stubs/data/tongren.json (fields an item leaves out are answered empty or 0); the votes
// and comments since are those TreeHoleActions holds for content type 2, added to the seed counts.
// A request with login parameters must be a session the sign-in stand-in holds, else code -1. A
// test can take the list down.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TongRenActions {
    private static final String[] TEXTS = {"title", "author", "share_url", "image_url", "record_url", "record_time",
            "url", "description", "prelink", "nextlink", "remark"};
    private static final String[] NUMBERS = {"image_width", "image_height", "like_num", "comment_num"};
    /** The items, newest first. */
    private static final List<JSONObject> items = new CopyOnWriteArrayList<>();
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
        pagesAsked.clear();
        down = false;
        AppServer.action("fetchtongren", TongRenActions::fetchPage);
        AppServer.action("fetchsingletongren", TongRenActions::fetchOne);
    }

    /** While down, every list request fails (HTTP 500). */
    public static void down(boolean isDown) {
        down = isDown;
    }

    private static JSONObject item(String id) {
        for (JSONObject item : items)
            if (item.optString("id").equals(id))
                return item;
        return null;
    }

    /** The item as the account sees it: its seed counts plus the votes and comments since, with user_vote. */
    private static JSONObject seenBy(JSONObject item, String account) throws JSONException {
        String id = item.getString("id");
        int[] counts = TreeHoleActions.counts("2", id);
        return new JSONObject(item.toString()).put("like_num", item.getInt("like_num") + counts[0])
                .put("comment_num", item.getInt("comment_num") + counts[2])
                .put("user_vote", TreeHoleActions.voteOf("2", id, account));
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
