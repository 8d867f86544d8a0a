package com.ixriza.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the user center's sign-in service (account area), which can't be had: it keeps the
 * accounts it made in memory. A login resumes the account whose current session it carries, else
 * signs the device in as its guest (one user a device id); a channel user signs in as a channel
 * user. A resumed account keeps its session; any other login issues a new one (the email
 * endpoints are told), and the calls made for a user must carry its current session. Bindings
 * are kept on the account by {@link #bind}, which the bind calls use.
 * The security password (safePass/*) is kept as the client sends it (already hashed).
 * Errors are the SDK's own codes (SdkHttpResponseCode). The accounts that the email, Facebook and
 * Google sign-in endpoints answer for are followed (see {@link #follow}), so safePass/* knows them.
 *
 * Paths: v5/core/login, /v3/channel/login, /v5/user/getInfo, /v5/passport/sync, safePass/*.
 */
public final class AccountEndpoints {

    public static final String GUEST = "01";
    public static final String NORMAL = "02";
    public static final String CHANNEL = "03";

    /** One account as the service keeps it. */
    public static final class Account {
        public final String userId;
        public String type;
        public String sessionId = "";
        /** Bound names by identify type: "email", "fb", "gg". */
        public final Map<String, String> bound = new HashMap<>();
        public String passportId = "";
        public String safePass;
        public boolean safePassOn;
        /** The last code mailed by safePass/getEmailVc. */
        public String emailVc;
        /** Name and verified email as another sign-in endpoint answered them (followed). */
        public String name = "";
        public String email = "";

        Account(String userId, String type) {
            this.userId = userId;
            this.type = type;
        }

        public String newSession() {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            EmailEndpoints.sessionIssued(userId, sessionId);
            return sessionId;
        }

        /** The account as the client reads it (AccountInfo's keys). */
        public JsonObject json(boolean withSession) {
            JsonObject json = new JsonObject();
            json.addProperty("userid", userId);
            json.addProperty("usertype", type);
            if (withSession) {
                json.addProperty("sessionid", sessionId);
            }
            json.addProperty("passportid", passportId);
            json.addProperty("name", bound.getOrDefault("email", name));
            json.addProperty("email", bound.getOrDefault("email", email));
            json.addProperty("fbid", bound.containsKey("fb") ? "fb" + userId : "");
            json.addProperty("fbname", bound.getOrDefault("fb", ""));
            json.addProperty("ggname", bound.getOrDefault("gg", ""));
            return json;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> userOfDevice = new HashMap<>();
    private static final Map<String, String> userOfChannel = new HashMap<>();
    private static int nextUserId = 100001;

    private AccountEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("/v5/core/login", AccountEndpoints::guestLogin);
        server.handle("/v3/channel/login", AccountEndpoints::channelLogin);
        server.handle("/v5/user/getInfo", request -> withSession(request, "BUSINESS_LOGIN_EXPIRED",
                account -> StandInServer.sdkReply(account.json(false).toString())));
        server.handle("/v5/passport/sync", request -> withSession(request, "BUSINESS_SESSION_ERROR",
                account -> StandInServer.sdkReply(account.json(true).toString())));
        server.handle("/safePass/getUserSafePassStatus", request -> withSession(request, "BUSINESS_SESSION_ERROR",
                account -> ok("status", account.safePassOn ? "enable" : "disable")));
        server.handle("/safePass/setUserSafePass", AccountEndpoints::setSafePass);
        server.handle("/safePass/checkSafePassword", request -> withSafePass(request, "safepassword",
                account -> ok("sptoken", UUID.randomUUID().toString())));
        server.handle("/safePass/closeBySafePass", request -> withSafePass(request, "safepassword", account -> {
            account.safePassOn = false;
            return ok("status", "disable");
        }));
        server.handle("/safePass/modifySafePassword", request -> withSafePass(request, "oldpassword", account -> {
            String newPass = field(request, "newpassword");
            if (newPass.isEmpty()) {
                return error("INVALID_REQUEST_PARAM", "New password missing");
            }
            if (newPass.equals(account.safePass)) {
                return error("BUSINESS_PASSWORD_REPEAT", "The new password is the old one");
            }
            account.safePass = newPass;
            return ok("status", "enable");
        }));
        server.handle("/safePass/getEmailVc", request -> withSession(request, "BUSINESS_SESSION_ERROR", account -> {
            String email = account.bound.getOrDefault("email", account.email);
            if (email.isEmpty()) {
                return error("BUSINESS_EMAIL_NOTEXIST", "No email bound");
            }
            account.emailVc = String.valueOf(100000 + (int) (Math.random() * 900000));
            EmailEndpoints.send(email, "safepass_close", account.emailVc);
            return ok("email", email);
        }));
        server.handle("/safePass/closeByEmailVc", request -> withSession(request, "BUSINESS_SESSION_ERROR", account -> {
            if (account.emailVc == null || !account.emailVc.equals(field(request, "emailvc"))) {
                return error("BUSINESS_EMAILVC_INCORRECT", "Incorrect verification code");
            }
            account.emailVc = null;
            account.safePassOn = false;
            return ok("status", "disable");
        }));
        server.handle("/safePass/isNeedSpCheck", request -> withSession(request, "BUSINESS_SESSION_ERROR",
                account -> ok("needspcheck", String.valueOf(account.safePassOn))));
    }

    /**
     * Follows the other sign-in endpoints (registered before this call): each account they answer
     * for is kept here with its type, session, passport, name and verified email.
     */
    static void follow(StandInServer server) {
        for (String path : new String[] {"/v5/passport/login", "/v5/passport/reg", "/v5/passport/bind", "/v5/user/getInfo",
                "/email/resetPassword", "/email/modifyPassword"}) {
            StandInServer.Handler answer = server.handler(path);
            server.handle(path, request -> keep(answer.handle(request)));
        }
    }

    private static synchronized String keep(String reply) {
        JsonObject envelope = JsonParser.parseString(reply).getAsJsonObject();
        if (!"SUCCESS".equals(envelope.get("rtnCode").getAsString())) {
            return reply;
        }
        JsonObject data = JsonParser.parseString(URLDecoder.decode(envelope.get("rspData").getAsString(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String userId = text(data, "userid");
        if (!userId.isEmpty()) {
            Account account = accounts.computeIfAbsent(userId, id -> new Account(id, NORMAL));
            account.type = text(data, "usertype").isEmpty() ? account.type : text(data, "usertype");
            account.sessionId = text(data, "sessionid").isEmpty() ? account.sessionId : text(data, "sessionid");
            account.passportId = text(data, "passportid").isEmpty() ? account.passportId : text(data, "passportid");
            account.name = text(data, "name").isEmpty() ? account.name : text(data, "name");
            account.email = text(data, "email").isEmpty() ? account.email : text(data, "email");
        }
        return reply;
    }

    /** Forgets every account, as a service that starts empty. */
    public static synchronized void reset() {
        accounts.clear();
        userOfDevice.clear();
        userOfChannel.clear();
    }

    /** The account of a user id (null when the service has none). */
    public static synchronized Account account(String userId) {
        return accounts.get(userId);
    }

    /**
     * Binds a sign-in (identify type "email", "fb", "gg") to the account under the given name: a
     * guest becomes a normal user with a passport.
     */
    public static synchronized void bind(Account account, String identifyType, String name) {
        account.bound.put(identifyType, name);
        if (GUEST.equals(account.type)) {
            account.type = NORMAL;
        }
        if (account.passportId.isEmpty()) {
            account.passportId = "P" + account.userId;
        }
    }

    /**
     * The account of the request's reqdata userid when the request carries that user's current
     * session; null otherwise.
     */
    public static synchronized Account signedAccount(StandInServer.Received request) {
        Account account = accounts.get(field(request, "userid"));
        String session = session(request);
        return account != null && !session.isEmpty() && session.equals(account.sessionId) ? account : null;
    }

    /** The SDK's error envelope. */
    public static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", message);
        reply.addProperty("rspData", "");
        return reply.toString();
    }

    private static synchronized String guestLogin(StandInServer.Received request) {
        JsonObject body = request.json();
        String device = body != null && body.has("deviceid") ? body.get("deviceid").getAsString() : "";
        if (device.isEmpty()) {
            return error("INVALID_REQUEST_PARAM", "Device id missing");
        }
        String session = session(request);
        Account resumed = accounts.values().stream().filter(each -> !session.isEmpty() && session.equals(each.sessionId))
                .findFirst().orElse(null);
        Account account = resumed != null ? resumed : accounts.get(userOfDevice.get(device));
        if (account == null) {
            account = newAccount(GUEST);
            userOfDevice.put(device, account.userId);
        }
        // an account resumed by its session keeps it (the switch list holds it); else a new one
        if (account != resumed) {
            account.newSession();
        }
        return StandInServer.sdkReply(account.json(true).toString());
    }

    private static synchronized String channelLogin(StandInServer.Received request) {
        String code = field(request, "channelcode");
        String user = field(request, "channeluser");
        if (code.isEmpty() || user.isEmpty()) {
            return error("INVALID_REQUEST_PARAM", "Channel code or user missing");
        }
        Account account = accounts.get(userOfChannel.get(code + "/" + user));
        if (account == null) {
            account = newAccount(CHANNEL);
            userOfChannel.put(code + "/" + user, account.userId);
        }
        account.newSession();
        return StandInServer.sdkReply(account.json(true).toString());
    }

    private static synchronized String setSafePass(StandInServer.Received request) {
        Account account = signedAccount(request);
        if (account == null) {
            return error("BUSINESS_SESSION_ERROR", "Session expired");
        }
        if (!NORMAL.equals(account.type)) {
            return error("BUSINESS_INCORRECT_LOGINTYPE", "Bind an account first");
        }
        String pass = field(request, "safepassword");
        if (pass.isEmpty()) {
            return error("INVALID_REQUEST_PARAM", "Password missing");
        }
        account.safePass = pass;
        account.safePassOn = true;
        return ok("status", "enable");
    }

    private interface AccountCall {
        String answer(Account account);
    }

    private static synchronized String withSession(StandInServer.Received request, String expiredCode, AccountCall call) {
        Account account = signedAccount(request);
        return account == null ? error(expiredCode, "Session expired") : call.answer(account);
    }

    /** A signed call of a user whose security password is on and matches the given field. */
    private static synchronized String withSafePass(StandInServer.Received request, String passField, AccountCall call) {
        return withSession(request, "BUSINESS_SESSION_ERROR", account -> {
            if (!account.safePassOn || account.safePass == null) {
                return error("INVALID_REQUEST_PARAM", "Security password is off");
            }
            if (!account.safePass.equals(field(request, passField))) {
                return error("BUSINESS_PASSWORD_INCORRECT", "Incorrect security password");
            }
            return call.answer(account);
        });
    }

    static Account newAccount(String type) {
        Account account = new Account(String.valueOf(nextUserId++), type);
        accounts.put(account.userId, account);
        return account;
    }

    private static String session(StandInServer.Received request) {
        JsonObject body = request.json();
        return body != null && body.has("sessionid") ? body.get("sessionid").getAsString() : "";
    }

    private static String field(StandInServer.Received request, String name) {
        return text(request.reqdata(), name);
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static String ok(String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return StandInServer.sdkReply(data.toString());
    }
}
