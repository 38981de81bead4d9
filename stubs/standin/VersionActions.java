// Stand-in for the backend's update check, action `version` (UpdateChecker, at
// apps.example/app/api.php): holds the latest release of each app by package name, seeded from
// stubs/data/versions.json, and offers it to a client whose version_code is lower.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VersionActions {
    private static final Map<String, JSONObject> releases = new ConcurrentHashMap<>();

    private VersionActions() {
    }

    static void register() throws Exception {
        releases.clear();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(AppServer.data("versions.json").toPath()),
                StandardCharsets.UTF_8));
        for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
            String name = names.next();
            releases.put(name, seed.getJSONObject(name));
        }
        AppServer.action("version", VersionActions::version);
    }

    /** From now on the server holds this release of the app, dated today. */
    public static void hold(String packageName, int versionCode, String versionName, String title, String content,
            String downloadUrl, boolean enforce) throws JSONException {
        releases.put(packageName, new JSONObject().put("version_code", versionCode).put("version_name", versionName)
                .put("title", title).put("content", content).put("download_url", downloadUrl)
                .put("is_enforce", enforce ? "1" : "0").put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    /** From now on the server knows no release of the app (it answers code 2). */
    public static void forget(String packageName) {
        releases.remove(packageName);
    }

    private static String version(Map<String, String> params) throws JSONException {
        JSONObject release = releases.get(String.valueOf(params.get("package_name")));
        if (release == null)
            return new JSONObject().put("code", 2).put("msg", "未知的应用：" + params.get("package_name")).toString();
        if (release.getInt("version_code") <= Integer.parseInt(params.get("version_code")))
            return new JSONObject().put("code", 0).toString();
        return new JSONObject().put("code", 1).put("data", release).toString();
    }
}
