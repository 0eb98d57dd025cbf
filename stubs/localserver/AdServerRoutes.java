// Stand-in for the Cynetor ad server (an ad service, not served): the ad request by position id,
// click urls and tracking hits, answered from the request.
//
// GET /ad/request?app_id=..&pos_id=N answers {"ad": {...}} (a Meta_Group) for the known ids
// 1001, 1002, 1006, 1099 (interaction type N - 1000: 1 browser, 2 download, 6 deeplink,
// 99 click url to parse), {"ad": null} for any other id, and HTTP 500 for pos_id 500.
// The ad's urls point back at this server: image/icon/end image /ad/img.png (a PNG), video
// /ad/video.mp4, app /ad/app.apk, page /ad/landing, type 99's click url /ad/click (JSON
// {"download_url", "click_id"}), click tracking /track/click and, per event type, /track/event.
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AdServerRoutes {
    /** Event types that get a tracking url: impression, video start/end, mute/unmute, video
     *  request, download start, deeplink try/success/fail. */
    static final int[] EVENTS = {1, 100, 102, 104, 105, 108, 1000, 10000, 10001, 10002};
    /** The ad image: an 8 x 8 PNG, all #3366CC. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mMwTjvzHx9mGBkKAJBamQFnNtdYAAAAAElFTkSuQmCC");

    static void register(final LocalServer server) {
        server.route("/ad/request", request -> {
            String pos = request.params.get("pos_id");
            if ("500".equals(pos)) {
                return new LocalServer.Reply(500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            }
            if ("1001".equals(pos) || "1002".equals(pos) || "1006".equals(pos) || "1099".equals(pos)) {
                JSONObject answer = new JSONObject();
                answer.put("ad", ad(server.baseUrl(), Integer.parseInt(pos)));
                return LocalServer.Reply.json(answer.toJSONString());
            }
            return LocalServer.Reply.json("{\"ad\":null}");
        });
        server.route("/ad/click", request -> LocalServer.Reply.json("{\"download_url\":\"" + server.baseUrl()
                + "/ad/app.apk\",\"click_id\":\"click-" + request.params.get("pos") + "\"}"));
        server.route("/ad/img.png", request -> new LocalServer.Reply(200, "image/png", PNG));
        server.route("/ad/video.mp4", request -> new LocalServer.Reply(200, "video/mp4", new byte[2048]));
        server.route("/ad/app.apk", request -> {
            byte[] apk = new byte[4096];
            apk[0] = 'P';
            apk[1] = 'K';
            return new LocalServer.Reply(200, "application/vnd.android.package-archive", apk);
        });
        server.route("/ad/landing", request -> new LocalServer.Reply(200, "text/html; charset=utf-8",
                "<html><head><title>Landing</title></head><body>landing</body></html>".getBytes(StandardCharsets.UTF_8)));
        LocalServer.Route ok = request -> new LocalServer.Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        server.route("/track/click", ok);
        server.route("/track/event", ok);
        server.route("/track/win", ok);
    }

    static JSONObject ad(String base, int pos) {
        int type = pos - 1000;
        JSONObject ad = new JSONObject();
        ad.put("request_Id", "req-" + pos);
        ad.put("ad_Title", "Ad " + pos);
        ad.put("descriptions", "Description of ad " + pos);
        ad.put("icon", base + "/ad/img.png");
        ad.put("image_Url", base + "/ad/img.png");
        ad.put("video_Url", base + "/ad/video.mp4");
        ad.put("video_End_Url", base + "/ad/img.png");
        ad.put("video_Duration", 5);
        ad.put("video_Keep_Duration", 5);
        ad.put("interaction_Type", type);
        ad.put("app_Package", "com.example.adapp" + pos);
        ad.put("click_Url", type == 2 ? base + "/ad/app.apk" : type == 99 ? base + "/ad/click?pos=" + pos : base + "/ad/landing?pos=" + pos);
        if (type == 6) {
            ad.put("deeplink", "cynetortest://open?pos=" + pos);
        }
        JSONArray win = new JSONArray();
        win.add(base + "/track/win?pos=" + pos);
        ad.put("win_Notice_Urls", win);
        JSONArray click = new JSONArray();
        click.add(base + "/track/click?pos=" + pos + "&x=__DOWN_X__&y=__DOWN_Y__&w=__WIDTH__&h=__HEIGHT__");
        ad.put("click_Track", click);
        JSONArray trackings = new JSONArray();
        for (int event : EVENTS) {
            JSONObject tracking = new JSONObject();
            tracking.put("tracking_Event", event);
            JSONArray urls = new JSONArray();
            urls.add(base + "/track/event?type=" + event + "&pos=" + pos + "&click_id=__CLICK_ID__");
            tracking.put("tracking_Urls", urls);
            trackings.add(tracking);
        }
        ad.put("ad_Trackings", trackings);
        return ad;
    }
}
