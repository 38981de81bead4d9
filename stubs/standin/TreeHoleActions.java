// Stand-in for the backend's tree holes, votes and comments: actions `getsd` (public posts by page),
// `selfshudong` (type 1 the account's own posts, type 2 the posts it voted on), `sendsd` (a new
// post), `vote` (like or unlike, once per account) at server.example/client/handler.php; `comment`
// (comments by page, at api.example/qn_app/api.php) and `sendcomment` (a new comment with its face).
// Votes and comments are kept per content type and id (1 tree hole, 2 TongRen item), so any content
// type can use them. Posts, votes and comments are held in memory, seeded from
// stubs/data/treeholes.json; a request's login counts while the sign-in stand-in holds its token.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TreeHoleActions {
    /** What is held on one item of a content type: its counts, who voted how, its comments (newest first). */
    private static final class Item {
        int likes;
        int unlikes;
        final Map<String, Integer> votes = new ConcurrentHashMap<>();
        final List<JSONObject> comments = new CopyOnWriteArrayList<>();
    }

    /** Tree holes, newest first: {id, author, content}. */
    private static final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    /** "contentType:id" -> item */
    private static final Map<String, Item> items = new ConcurrentHashMap<>();
    private static int pageSize;
    private static volatile boolean down;

    private TreeHoleActions() {
    }

    static void register() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppServer.data("treeholes.json").toPath()),
                StandardCharsets.UTF_8));
        pageSize = seed.getInt("page_size");
        posts.clear();
        items.clear();
        down = false;
        JSONArray seedPosts = seed.getJSONArray("posts");
        for (int i = 0; i < seedPosts.length(); i++) {
            JSONObject post = seedPosts.getJSONObject(i);
            posts.add(new JSONObject().put("id", post.getString("id")).put("author", post.getString("author"))
                    .put("content", post.getString("content")));
            seed("1", post.getString("id"), post.getInt("like_num"), post.getInt("unlike_num"));
            Item item = item("1", post.getString("id"));
            JSONObject votes = post.optJSONObject("votes");
            if (votes != null)
                for (Iterator<String> names = votes.keys(); names.hasNext(); ) {
                    String account = names.next();
                    item.votes.put(account, votes.getInt(account));
                }
            JSONArray comments = post.optJSONArray("comments");
            for (int c = 0; comments != null && c < comments.length(); c++)
                item.comments.add(comments.getJSONObject(c));
        }
        AppServer.action("getsd", TreeHoleActions::publicPosts);
        AppServer.action("selfshudong", TreeHoleActions::ownPosts);
        AppServer.action("sendsd", TreeHoleActions::sendPost);
        AppServer.action("vote", TreeHoleActions::vote);
        AppServer.action("comment", TreeHoleActions::comments);
        AppServer.action("sendcomment", TreeHoleActions::sendComment);
    }

    /** The item's like and unlike counts before any vote held here (call after register()). */
    public static void seed(String contentType, String id, int likes, int unlikes) {
        Item item = item(contentType, id);
        item.likes = likes;
        item.unlikes = unlikes;
    }

    /** {likes, unlikes, comments} of the item. */
    public static int[] counts(String contentType, String id) {
        Item item = item(contentType, id);
        return new int[] {item.likes, item.unlikes, item.comments.size()};
    }

    /** The account's vote on the item: 1 like, -1 unlike, 0 none. */
    public static int voteOf(String contentType, String id, String account) {
        return item(contentType, id).votes.getOrDefault(String.valueOf(account), 0);
    }

    /** While down, every tree-hole list request fails (HTTP 500). */
    public static void down(boolean isDown) {
        down = isDown;
    }

    private static Item item(String contentType, String id) {
        return items.computeIfAbsent(contentType + ":" + id, key -> new Item());
    }

    private static String expired() throws JSONException {
        return new JSONObject().put("code", -1).put("msg", "登录已过期").toString();
    }

    private static String done(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", message).toString();
    }

    /** code 1, msg the page count, data the page's posts with their counts (and the account's vote). */
    private static String page(List<JSONObject> list, String pageParam, String account) throws JSONException {
        if (down)
            throw new IllegalStateException("tree holes are down");
        int page = Integer.parseInt(pageParam);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(page * pageSize, list.size()); i++) {
            String id = list.get(i).getString("id");
            int[] counts = counts("1", id);
            JSONObject row = new JSONObject().put("id", id).put("content", list.get(i).getString("content"))
                    .put("like_num", counts[0]).put("unlike_num", counts[1]).put("comment_num", counts[2]);
            if (account != null)
                row.put("user_vote", voteOf("1", id, account));
            data.put(row);
        }
        return new JSONObject().put("code", 1).put("msg", (list.size() + pageSize - 1) / pageSize).put("data", data)
                .toString();
    }

    private static String publicPosts(Map<String, String> params) throws JSONException {
        if (params.containsKey("token") && !CoreActions.signedIn(params))
            return expired();
        return page(posts, params.get("page"), params.get("account"));
    }

    private static String ownPosts(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        String account = params.get("account");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : posts)
            if ("1".equals(params.get("type")) ? account.equals(post.getString("author"))
                    : voteOf("1", post.getString("id"), account) != 0)
                list.add(post);
        return page(list, params.get("page"), account);
    }

    private static synchronized String sendPost(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        int id = 0;
        for (JSONObject post : posts)
            id = Math.max(id, Integer.parseInt(post.getString("id")));
        posts.add(0, new JSONObject().put("id", String.valueOf(id + 1)).put("author", params.get("account"))
                .put("content", params.get("content")));
        return done("发表成功");
    }

    private static synchronized String vote(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        Item item = item(params.get("content_type"), params.get("id"));
        int vote = "1".equals(params.get("action_type")) ? 1 : -1;
        if (item.votes.putIfAbsent(params.get("account"), vote) != null)
            return new JSONObject().put("code", 0).put("msg", "你已经投过票了").toString();
        if (vote > 0)
            item.likes++;
        else
            item.unlikes++;
        return done("投票成功");
    }

    /** code 1, msg the page count, data the page's comments {time (s), comment, account, headimg}, newest first. */
    private static String comments(Map<String, String> params) throws JSONException {
        List<JSONObject> list = item(params.get("content_type"), params.get("id")).comments;
        int page = Integer.parseInt(params.get("page"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(page * pageSize, list.size()); i++)
            data.put(list.get(i));
        return new JSONObject().put("code", 1).put("msg", (list.size() + pageSize - 1) / pageSize).put("data", data)
                .toString();
    }

    private static String sendComment(Map<String, String> params) throws JSONException {
        if (!CoreActions.signedIn(params))
            return expired();
        item(params.get("content_type"), params.get("id")).comments.add(0, new JSONObject()
                .put("time", System.currentTimeMillis() / 1000).put("comment", params.get("comment"))
                .put("account", params.get("account")).put("headimg", params.get("headimg")));
        return done("评论成功");
    }
}
