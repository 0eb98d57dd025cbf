// Stand-in for the app's own server (a sign-in service, not served): the login paths the app
// calls, answered from the request.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replies are {"code": int, "msg": text, "info": [..]}, code 0 on success. There is no SMS: the
 * code handed out for a phone is shown in the get-code message. Each phone becomes a user on its
 * first login (is_login false then, true afterwards); numbers starting 199 belong to agents.
 */
public class AppServerRoutes {
    /**
     * Unlike a deployed sign-in service, which keeps its accounts, this keeps codes, users and
     * tokens only in maps made on each register call. A started server therefore begins with no
     * users and loses them all when the process ends, and ids restart from 10001.
     */
    static void register(LocalServer server) {
        final Map<String, String> codes = new ConcurrentHashMap<>();
        final Map<String, JSONObject> usersByPhone = new ConcurrentHashMap<>();
        final Map<String, JSONObject> usersByToken = new ConcurrentHashMap<>();
        final Random random = new Random();

        server.route("/api/login/getCode", request -> {
            String phone = request.params.get("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                return reply(1001, "手机号码格式不正确", null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            return reply(0, "验证码已发送：" + code, null);
        });

        server.route("/api/login/loginByCode", request -> {
            String phone = request.params.get("phone");
            String code = request.params.get("code");
            if (phone == null || code == null || !code.equals(codes.get(phone))) {
                return reply(1002, "验证码错误", null);
            }
            codes.remove(phone);
            JSONObject user = usersByPhone.get(phone);
            boolean returning = user != null;
            if (!returning) {
                user = new JSONObject();
                user.put("id", String.valueOf(10000 + usersByPhone.size() + 1));
                user.put("mobile", phone);
                usersByPhone.put(phone, user);
            }
            String token = UUID.randomUUID().toString();
            usersByToken.put(token, user);
            JSONObject mall = new JSONObject();
            mall.put("token", "mall-" + UUID.randomUUID());
            mall.put("expires_time", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 24 * 3600));
            JSONObject info = new JSONObject();
            info.put("id", user.getString("id"));
            info.put("token", token);
            info.put("agentcode", "A" + user.getString("id"));
            info.put("is_login", returning);
            info.put("isagent", phone.startsWith("199") ? 1 : 0);
            info.put("mall_token", mall);
            return reply(0, "登录成功", info);
        });

        server.route("/api/user/baseInfo", request -> {
            JSONObject user = usersByToken.get(String.valueOf(request.params.get("token")));
            if (user == null || !user.getString("id").equals(request.params.get("uid"))) {
                return reply(700, "登录已失效，请重新登录", null);
            }
            return reply(0, "", user);
        });

        server.route("/page/user_agreement", request -> html("用户协议", "使用本应用即表示你同意本协议。"));
        server.route("/page/privacy", request -> html("隐私政策", "我们只收集提供服务所必需的信息。"));
    }

    private static LocalServer.Reply reply(int code, String msg, Object info) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        body.put("info", info == null ? new Object[0] : new Object[]{info});
        return LocalServer.Reply.json(JSON.toJSONString(body));
    }

    private static LocalServer.Reply html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new LocalServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
