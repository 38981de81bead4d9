// Stand-in for the backend's news feed and top notices: action `fetchnews` (NewsFetchTask, at
// api.example/qn_app/api.php) answers one page of the news list, with the banners (type "2") on
// page 1, and action `banner` (BannerTask, at apps.example/qn_app/api.php) answers the notice held
// for each tab slot "1".."5". Seeded from stubs/data/news.json; a test can take the feed down and
// put up a new notice.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class NewsActions {
    private static final Map<String, JSONObject> notices = new ConcurrentHashMap<>();
    /** The pages asked for, in order. */
    public static final List<Integer> pagesAsked = new CopyOnWriteArrayList<>();
    private static JSONObject seed;
    private static volatile boolean down;
    private static volatile int noticeRequests;
    private static volatile CountDownLatch noticesHeld = new CountDownLatch(0);

    private NewsActions() {
    }

    static void register() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(AppServer.data("news.json").toPath()), StandardCharsets.UTF_8));
        notices.clear();
        JSONObject seedNotices = seed.getJSONObject("notices");
        for (Iterator<String> slots = seedNotices.keys(); slots.hasNext(); ) {
            String slot = slots.next();
            notices.put(slot, seedNotices.getJSONObject(slot));
        }
        pagesAsked.clear();
        down = false;
        noticeRequests = 0;
        holdNotices(false);
        AppServer.action("fetchnews", NewsActions::fetchNews);
        AppServer.action("banner", NewsActions::banner);
    }

    /** While down, every news request fails (HTTP 500). */
    public static void down(boolean isDown) {
        down = isDown;
    }

    /** From now on the server holds this notice in the slot ("1".."5", tab index + 1). */
    public static void notice(String slot, int id, String title, String url) throws JSONException {
        notices.put(slot, new JSONObject().put("id", id).put("title", title).put("url", url));
    }

    /** While held, notice requests wait for the answer (up to 10 s), as on a slow network. */
    public static void holdNotices(boolean hold) {
        if (hold)
            noticesHeld = new CountDownLatch(1);
        else
            noticesHeld.countDown();
    }

    public static int noticeRequests() {
        return noticeRequests;
    }

    private static String fetchNews(Map<String, String> params) throws JSONException {
        int page = Integer.parseInt(params.get("page"));
        pagesAsked.add(page);
        if (down)
            throw new IllegalStateException("news feed is down");
        JSONArray news = seed.getJSONArray("news");
        int size = seed.getInt("page_size");
        int pageCount = (news.length() + size - 1) / size;
        if (page < 1 || page > pageCount)
            return new JSONObject().put("code", 0).put("msg", "没有第 " + page + " 页").toString();
        JSONArray data = new JSONArray();
        if (page == 1)
            for (int i = 0; i < seed.getJSONArray("banners").length(); i++)
                data.put(seed.getJSONArray("banners").get(i));
        for (int i = (page - 1) * size; i < Math.min(page * size, news.length()); i++)
            data.put(news.get(i));
        return new JSONObject().put("code", 1).put("msg", pageCount).put("data", data).toString();
    }

    private static String banner(Map<String, String> params) throws Exception {
        noticeRequests++;
        noticesHeld.await(10, TimeUnit.SECONDS);
        return new JSONObject().put("code", 1).put("data", new JSONObject(notices)).toString();
    }
}
