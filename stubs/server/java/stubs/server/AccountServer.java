// Stand-in for the app's servers: the account server (https://accounts.example/login/acc/ and https://account.example/login/acc/) for SMS, SSO and web sign-in.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class AccountServer {

    static final String BASE = "/login/acc/";
    static final long SMS_VALID_MILLIS = 5 * 60 * 1000;
    static final int SMS_MAX_FAILURES = 5;

    private final Store store;

    AccountServer(Store store) {
        this.store = store;
    }

    void handle(Call c) throws IOException {
        if (!c.path.startsWith(BASE)) {
            c.error(404, ApiServer.ERR_NOT_FOUND, "not found");
            return;
        }
        String path = c.path.substring(BASE.length());
        synchronized (store) {
            switch (path) {
                case "urs/initMobApp": initMobApp(c); break;
                case "urs/sms/acquire": acquireSms(c); break;
                case "urs/sms/verify": verifySms(c); break;
                case "urs/login": ursLogin(c); break;
                case "login": login(c); break;
                case "co/cq": checkPersist(c); break;
                case "rp": webLoginStart(c); break;
                case "poll": webLoginPoll(c); break;
                default: c.error(404, ApiServer.ERR_NOT_FOUND, "unknown path " + path);
            }
        }
    }

    private static void urs(Call c, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        c.json(200, body);
    }

    private void initMobApp(Call c) throws IOException {
        String id = store.token("app-");
        store.appIds.add(id);
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("id", id);
        body.addProperty("key", store.token("").substring(0, 16));
        c.json(200, body);
    }

    private static boolean phone(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** "Sends" a new 6-digit code: it is kept for the number and shown in the server's log and outbox only (LocalServers.lastSmsCode). */
    private void acquireSms(Call c) throws IOException {
        String mobile = c.param("mobile");
        if (!phone(mobile)) {
            urs(c, 401, "手机号码格式不正确");
            return;
        }
        Store.Sms sms = store.sms.get(mobile);
        if (sms != null && sms.failures >= SMS_MAX_FAILURES && System.currentTimeMillis() - sms.sentAt < SMS_VALID_MILLIS) {
            urs(c, 412, "验证失败次数过多，请稍后再试");
            return;
        }
        sms = new Store.Sms();
        sms.code = store.smsCode();
        sms.sentAt = System.currentTimeMillis();
        store.sms.put(mobile, sms);
        store.smsOutbox.put(mobile, sms.code);
        System.out.println("[local servers] SMS to " + mobile + ": code " + sms.code);
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        c.json(200, body);
    }

    private void verifySms(Call c) throws IOException {
        String mobile = c.param("mobile");
        String code = c.param("code");
        if (!phone(mobile) || code == null) {
            urs(c, 401, "参数错误");
            return;
        }
        Store.Sms sms = store.sms.get(mobile);
        if (sms == null || sms.code == null || System.currentTimeMillis() - sms.sentAt > SMS_VALID_MILLIS) {
            urs(c, 413, "验证码错误或已过期");
            return;
        }
        if (sms.failures >= SMS_MAX_FAILURES) {
            urs(c, 412, "验证失败次数过多，请稍后再试");
            return;
        }
        if (!sms.code.equals(code)) {
            sms.failures++;
            urs(c, sms.failures >= SMS_MAX_FAILURES ? 412 : 413, "验证码错误");
            return;
        }
        sms.code = null;
        String token = store.token("urs-");
        store.ursTokens.put(token, new String[]{mobile, c.param("id")});
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("token", token);
        c.json(200, body);
    }

    /** No passwords are kept here, so password sign-in is always answered "no password set". */
    private void ursLogin(Call c) throws IOException {
        urs(c, 420, "该账号未设置密码，请使用短信验证码登录");
    }

    /**
     * Signs in for a URS token (acc=urs-phone) or an SSO token handed over by the QQ, Weibo or
     * WeChat stand-ins ("qq-token-<user>", "weibo-token-<user>", "wx-code-<user>"): body fields
     * and the DICT_SESS / DICT_LOGIN (and DICT_BIND for cf=8) cookies.
     */
    private void login(Call c) throws IOException {
        String acc = c.param("acc");
        String token = c.param("access_token") != null ? c.param("access_token") : c.param("code");
        if (acc == null && c.param("pci") != null) {
            webLoginPage(c);
            return;
        }
        if (acc == null || token == null) {
            c.error(400, ApiServer.ERR_PARAM, "参数错误");
            return;
        }
        Store.Account account;
        if ("urs-phone".equals(acc)) {
            String[] issued = store.ursTokens.get(token);
            String opid = c.param("opid");
            if (issued == null || opid != null && issued[1] != null && !opid.equals(issued[1])) {
                c.error(403, 4001, "登录凭证无效");
                return;
            }
            account = account("m" + issued[0], issued[0].substring(0, 3) + "****" + issued[0].substring(7), acc);
            account.mobile = issued[0];
        } else {
            String user = null;
            String from = null;
            if (token.startsWith("qq-token-")) {
                user = token.substring("qq-token-".length());
                from = "qq";
            } else if (token.startsWith("weibo-token-")) {
                user = token.substring("weibo-token-".length());
                from = "tsina";
            } else if (token.startsWith("wx-code-")) {
                user = token.substring("wx-code-".length());
                from = "weixin";
            }
            if (user == null || user.isEmpty() || !from.equals(acc)) {
                c.error(403, 4001, "登录凭证无效");
                return;
            }
            account = ssoAccount(from, user);
        }
        JsonObject body = signIn(c, account);
        body.addProperty("urs_phone_new", account.mobile != null && !account.signedInBefore);
        if (account.mobile != null) {
            body.addProperty("bind_phone", account.mobile);
            body.addProperty("bind_phoneid", account.userId);
        }
        if ("8".equals(c.param("cf"))) {
            c.setCookie("DICT_BIND=" + store.token("bind-") + "; Path=/");
        }
        account.signedInBefore = true;
        c.json(200, body);
    }

    /** The account of a QQ ("qq"), Weibo ("tsina") or WeChat ("weixin") user. */
    private Store.Account ssoAccount(String from, String user) {
        String name = "qq".equals(from) ? "QQ用户" : "tsina".equals(from) ? "微博用户" : "微信用户";
        return account(from + "_" + user, name + user, from);
    }

    private Store.Account account(String userId, String username, String from) {
        Store.Account a = store.accounts.get(userId);
        if (a == null) {
            a = new Store.Account();
            a.userId = userId;
            a.username = username;
            a.from = from;
            a.imageUrl = "http://api.example/oral/media/avatar.png";
            store.accounts.put(userId, a);
        }
        return a;
    }

    /** Issues fresh DICT_SESS and DICT_LOGIN cookies (and a DICT-PC) for the account; returns the body fields. */
    private JsonObject signIn(Call c, Store.Account a) {
        String sess = store.token("sess-");
        String login = store.token("login-");
        store.sessions.put(sess, a.userId);
        store.sessions.put(login, a.userId);
        String pc = persistCookie(a);
        c.setCookie("DICT_SESS=" + sess + "; Path=/");
        c.setCookie("DICT_LOGIN=" + login + "; Path=/");
        JsonObject body = new JsonObject();
        body.addProperty("login", true);
        body.addProperty("username", a.username);
        body.addProperty("userid", a.userId);
        body.addProperty("DICT-PC", pc);
        body.addProperty("imageurl", a.imageUrl);
        body.addProperty("imageurl_big", a.imageUrl);
        body.addProperty("from", a.from);
        return body;
    }

    /** The account's DICT-PC, made on its first sign-in. */
    private String persistCookie(Store.Account a) {
        for (Map.Entry<String, String> e : store.persist.entrySet()) {
            if (e.getValue().equals(a.userId)) {
                return e.getKey();
            }
        }
        String pc = store.token("pc-");
        store.persist.put(pc, a.userId);
        return pc;
    }

    /** Web sign-in, step 1 (rp): a poll credential pc and the page's pci for the type tp ("tsina", or a QQ type). */
    private void webLoginStart(Call c) throws IOException {
        String tp = c.param("tp");
        if (tp == null) {
            c.error(400, ApiServer.ERR_PARAM, "参数错误");
            return;
        }
        String pc = store.token("wpc-");
        String pci = store.token("pci-");
        store.webLogins.put(pci, new String[]{pc, tp});
        JsonObject body = new JsonObject();
        body.addProperty("pc", pc);
        body.addProperty("pci", pci);
        c.json(200, body);
    }

    /**
     * Web sign-in, step 2 (login?tp=..&pci=..): the third party's sign-in page in the WebView. It asks
     * for the user; signed in with user=<name>, it goes on to the success page.
     */
    private void webLoginPage(Call c) throws IOException {
        String[] pending = store.webLogins.get(c.param("pci"));
        if (pending == null) {
            c.error(403, 4001, "登录凭证无效");
            return;
        }
        String user = c.param("user");
        if (user == null) {
            String form = "<html><body><form action=\"login\"><input type=\"hidden\" name=\"tp\" value=\"" + pending[1]
                    + "\"><input type=\"hidden\" name=\"pci\" value=\"" + c.param("pci")
                    + "\"><input name=\"user\"><button>登录</button></form></body></html>";
            c.send(200, "text/html; charset=utf-8", form.getBytes(StandardCharsets.UTF_8));
            return;
        }
        store.webSignedIn.put(pending[0], ssoAccount(pending[1].contains("qq") ? "qq" : pending[1], user).userId);
        c.exchange.getResponseHeaders().set("Location", "http://dict.example/weibo2cidian-success.html");
        c.send(302, "text/html", new byte[0]);
    }

    /** Web sign-in, step 3 (poll, header pc): the DICT-PC of the user who signed in on the page. */
    private void webLoginPoll(Call c) throws IOException {
        String userId = c.header("pc") == null ? null : store.webSignedIn.get(c.header("pc"));
        JsonObject body = new JsonObject();
        if (userId != null) {
            body.addProperty("DICT-PC", persistCookie(store.accounts.get(userId)));
        }
        c.json(200, body);
    }

    /** Refreshes the session from the persist cookie sent as header DICT-PC; an unknown one answers login false. */
    private void checkPersist(Call c) throws IOException {
        String pc = c.header("DICT-PC");
        String userId = pc == null ? null : store.persist.get(pc);
        Store.Account a = userId == null ? null : store.accounts.get(userId);
        if (a == null) {
            JsonObject body = new JsonObject();
            body.addProperty("login", false);
            c.json(200, body);
            return;
        }
        c.json(200, signIn(c, a));
    }
}
