// Stand-in for the backend's task list: action `fetchtasks` (TaskListTask, at
// apps.example/qn_app/api.php) answers the tasks of the player bound to the account (as
// CoreActions holds it) with their times and the maintenance-notice url, when the request's key is
// the client's signature: uppercase MD5 of account, player id and the salt "YOUR_SIGN_SALT", joined
// with "&". Seeded from stubs/data/tasks.json per player id; a seed time is "<days from today>
// <H:m>", so the answer always lies around the day it is asked. A task's `year` is given when all
// its times fall in one year (else the client takes the year from the week).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskActions {
    private static final AtomicInteger requests = new AtomicInteger();
    private static JSONObject seed;
    private static volatile String maintenanceUrl;

    private TaskActions() {
    }

    static void register() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(AppServer.data("tasks.json").toPath()), StandardCharsets.UTF_8));
        maintenanceUrl = seed.getString("maintenance_url");
        requests.set(0);
        AppServer.action("fetchtasks", TaskActions::fetchTasks);
    }

    /** From now on the answers carry this maintenance-notice url ("" for none). */
    public static void maintenance(String url) {
        maintenanceUrl = url;
    }

    /** How many fetchtasks requests came in. */
    public static int requests() {
        return requests.get();
    }

    /** code 1 with the tasks, 0 when the player has none, 2 for a player not bound to the account, -2 for a bad key. */
    private static String fetchTasks(Map<String, String> params) throws Exception {
        requests.incrementAndGet();
        String account = params.get("account");
        String playerId = params.get("player_id");
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((account + "&" + playerId + "&" + "YOUR_SIGN_SALT").getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032X", new BigInteger(1, digest)).equals(params.get("key")))
            return new JSONObject().put("code", -2).put("msg", "签名错误").toString();
        JSONObject player = CoreActions.player(account);
        if (player == null || !player.getString("player_id").equals(playerId))
            return new JSONObject().put("code", 2).put("msg", "未绑定角色").toString();
        JSONArray tasks = seed.getJSONObject("tasks").optJSONArray(playerId);
        if (tasks == null || tasks.length() == 0)
            return new JSONObject().put("code", 0).put("msg", maintenanceUrl).toString();
        JSONArray data = new JSONArray();
        for (int i = 0; i < tasks.length(); i++)
            data.put(task(tasks.getJSONObject(i)));
        return new JSONObject().put("code", 1).put("msg", maintenanceUrl).put("data", data).toString();
    }

    /** A seed task as the client reads it: times as "M-d H:m" joined with ";". */
    private static JSONObject task(JSONObject seedTask) throws JSONException {
        JSONObject task = new JSONObject().put("sid", seedTask.getString("sid")).put("type", seedTask.getString("type"))
                .put("title", seedTask.getString("title")).put("des", seedTask.getString("des"))
                .put("ptime", seedTask.getInt("ptime"));
        JSONArray times = seedTask.getJSONArray("times");
        StringBuilder tlist = new StringBuilder();
        int year = 0;
        boolean oneYear = true;
        for (int i = 0; i < times.length(); i++) {
            String[] dayAndTime = times.getString(i).split(" ");
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dayAndTime[0]));
            oneYear &= i == 0 || year == day.get(Calendar.YEAR);
            year = day.get(Calendar.YEAR);
            tlist.append(i == 0 ? "" : ";").append(day.get(Calendar.MONTH) + 1).append('-')
                    .append(day.get(Calendar.DAY_OF_MONTH)).append(' ').append(dayAndTime[1]);
        }
        task.put("tlist", tlist.toString());
        if (oneYear)
            task.put("year", String.valueOf(year));
        return task;
    }
}
