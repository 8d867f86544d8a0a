package com.ixriza.host;

import com.google.gson.JsonObject;
import com.ixriza.sdk.user.base.util.PwdUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Plain stand-in for the account server's email side (the real one can't be had): passports
 * (email + the client's password hash), the game's accounts, sessions, the codes and links it
 * "mails" (kept in a mailbox and printed). It answers what its own calls created, with the error
 * codes the client handles (SdkHttpResponseCode). Paths: /v5/passport/login|reg|bind (email),
 * /v5/user/getInfo, /email/check|verifycode|resetPassword|modifyPassword|verify; a verification
 * link is GET /email/confirm/&lt;token&gt;.
 * One session per account: a password login, reset or change issues a new one and ends the old,
 * as does a login of another kind (the account endpoints tell this file).
 * A passport can be made in another game of the same sign-in service (no account in this game).
 * A user id this file doesn't know (a guest of the account endpoints) is taken with the session
 * the call carries.
 */
public class EmailEndpoints {

    /** One mail the server sent: a code (kind = opttype) or a verification link. */
    public static class Mail {
        public final String to;
        public final String kind;
        public final String text;

        Mail(String to, String kind, String text) {
            this.to = to;
            this.kind = kind;
            this.text = text;
        }
    }

    private static class Account {
        String userId;
        String sessionId;
        String name;
        String email;
    }

    private static EmailEndpoints current;

    private final StandInServer server;
    /** getInfo as registered before this file's (the account endpoints'), for users not kept here. */
    private final StandInServer.Handler otherGetInfo;
    /** email -> password hash as the client sends it */
    private final Map<String, String> passports = new HashMap<>();
    private final Map<String, Account> byUserId = new HashMap<>();
    private final Map<String, Account> byName = new HashMap<>();
    /** email + "|" + opttype -> code */
    private final Map<String, String> codes = new HashMap<>();
    private final List<Mail> mailbox = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 500001;

    private EmailEndpoints(StandInServer server) {
        this.server = server;
        this.otherGetInfo = server.handler("/v5/user/getInfo");
    }

    static void register(StandInServer server) {
        EmailEndpoints e = new EmailEndpoints(server);
        current = e;
        server.handle("/v5/passport/login", e::login);
        server.handle("/v5/passport/reg", e::register);
        server.handle("/v5/passport/bind", e::bind);
        server.handle("/v5/user/getInfo", e::getInfo);
        server.handle("/email/check", e::check);
        server.handle("/email/verifycode", e::verifyCode);
        server.handle("/email/resetPassword", e::resetPassword);
        server.handle("/email/modifyPassword", e::modifyPassword);
        server.handle("/email/verify", e::verify);
    }

    /** The mails sent to an address so far, oldest first (the user's inbox). */
    public static synchronized List<Mail> mailsTo(String email) {
        List<Mail> mails = new ArrayList<>();
        for (Mail mail : current.mailbox) {
            if (mail.to.equals(email)) {
                mails.add(mail);
            }
        }
        return mails;
    }

    /** Another endpoint of the account server mails through this one. */
    static synchronized void send(String to, String kind, String text) { current.mail(to, kind, text); }

    /** The account's sessions end, as when it logs in on another device. */
    public static synchronized void endSessions(String email) {
        Account account = current.byName.get(email);
        if (account != null) {
            account.sessionId = current.newSession();
        }
    }

    /** The sign-in service issued the account a new session (another kind of login). */
    static synchronized void sessionIssued(String userId, String sessionId) {
        Account account = current.byUserId.get(userId);
        if (account != null) {
            account.sessionId = sessionId;
        }
    }

    /** A passport made in another game of this sign-in service, with its password: no account here. */
    public static synchronized void passportElsewhere(String email, String password) {
        current.passports.put(email, PwdUtil.encryptSDKPwd(password));
    }

    private synchronized String login(StandInServer.Received request) {
        JsonObject data = request.reqdata();
        if (!"email".equals(text(data, "identifytype"))) {
            return error("BUSINESS_INCORRECT_LOGINTYPE", "login type not supported here");
        }
        Account account = byName.get(text(data, "name"));
        if (account == null) {
            return error("BUSINESS_USER_NOTEXIST", "No account for this email.");
        }
        if (!passports.get(account.name).equals(text(data, "password"))) {
            return error("BUSINESS_PASSWORD_INCORRECT", "Incorrect password.");
        }
        account.sessionId = newSession();
        return reply(account, true);
    }

    private synchronized String register(StandInServer.Received request) {
        JsonObject data = request.reqdata();
        String email = text(data, "name");
        if (!"email".equals(text(data, "identifytype"))) {
            return error("BUSINESS_INCORRECT_LOGINTYPE", "login type not supported here");
        }
        if (passports.containsKey(email)) {
            return error("BUSINESS_EMAIL_ISEXIST", "This email is already registered.");
        }
        String codeError = useCode(email, "passport_bind", text(data, "emailvc"));
        if (codeError != null) {
            return codeError;
        }
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.sessionId = newSession();
        account.name = email;
        passports.put(email, text(data, "password"));
        keep(account);
        return reply(account, true);
    }

    private synchronized String bind(StandInServer.Received request) {
        JsonObject data = request.reqdata();
        String email = text(data, "name");
        if (!"email".equals(text(data, "identifytype"))) {
            return error("BUSINESS_INCORRECT_LOGINTYPE", "login type not supported here");
        }
        String userId = text(data, "userid");
        Account account = byUserId.get(userId);
        if (account == null) {
            // A guest of the account endpoints, known here from now on with its session.
            account = new Account();
            account.userId = userId;
            account.sessionId = sessionOf(request);
        } else if (!account.sessionId.equals(sessionOf(request))) {
            return error("BUSINESS_SESSION_ERROR", "Your session has expired.");
        }
        if (account.name != null) {
            return error("BUSINESS_USER_VISITOR_BINDED", "This account already has an email.");
        }
        if (byName.containsKey(email)) {
            return error("BUSINESS_EMAIL_ISEXIST", "This email is already bound to another account.");
        }
        if (passports.containsKey(email)) {
            if (!passports.get(email).equals(text(data, "password"))) {
                return error("BUSINESS_PASSWORD_INCORRECT", "Incorrect password.");
            }
        } else {
            String codeError = useCode(email, "passport_bind", text(data, "emailvc"));
            if (codeError != null) {
                return codeError;
            }
            passports.put(email, text(data, "password"));
        }
        account.name = email;
        keep(account);
        return reply(account, true);
    }

    private String getInfo(StandInServer.Received request) throws IOException {
        synchronized (this) {
            Account account = byUserId.get(text(request.reqdata(), "userid"));
            if (account != null) {
                return account.sessionId.equals(sessionOf(request))
                        ? reply(account, false) : error("BUSINESS_LOGIN_EXPIRED", "Your login has expired.");
            }
        }
        return otherGetInfo != null ? otherGetInfo.handle(request) : error("BUSINESS_USER_NOTEXIST", "No such user.");
    }

    private synchronized String check(StandInServer.Received request) {
        String email = text(request.reqdata(), "email");
        JsonObject flags = new JsonObject();
        flags.addProperty("passportcreated", passports.containsKey(email));
        flags.addProperty("projectexisted", byName.containsKey(email));
        // A new passport needs the code mailed to the address.
        flags.addProperty("validflag", !passports.containsKey(email));
        return StandInServer.sdkReply(flags.toString());
    }

    private synchronized String verifyCode(StandInServer.Received request) {
        JsonObject data = request.reqdata();
        String email = text(data, "identifyid");
        String type = text(data, "opttype");
        if ("reset_pwd".equals(type) && !passports.containsKey(email)) {
            return error("BUSINESS_EMAIL_NOTEXIST", "No account for this email.");
        }
        if ("passport_bind".equals(type) && passports.containsKey(email)) {
            return error("BUSINESS_EMAIL_ISEXIST", "This email is already registered.");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(email + "|" + type, code);
        mail(email, type, code);
        return StandInServer.sdkReply("{}");
    }

    private synchronized String resetPassword(StandInServer.Received request) {
        JsonObject data = request.reqdata();
        String email = text(data, "email");
        if (!passports.containsKey(email)) {
            return error("BUSINESS_EMAIL_NOTEXIST", "No account for this email.");
        }
        String codeError = useCode(email, "reset_pwd", text(data, "emailvc"));
        if (codeError != null) {
            return codeError;
        }
        passports.put(email, text(data, "password"));
        Account account = byName.get(email);
        if (account == null) {
            return StandInServer.sdkReply("{}");
        }
        account.sessionId = newSession();
        return reply(account, true);
    }

    private synchronized String modifyPassword(StandInServer.Received request) {
        JsonObject data = request.reqdata();
        Account account = byUserId.get(text(data, "userid"));
        if (account == null || account.name == null) {
            return error("BUSINESS_USER_NOTEXIST", "No email account.");
        }
        if (!account.sessionId.equals(sessionOf(request))) {
            return error("BUSINESS_SESSION_ERROR", "Your session has expired.");
        }
        String password = text(data, "password");
        if (!passports.get(account.name).equals(text(data, "oldpassword"))) {
            return error("BUSINESS_PASSWORD_INCORRECT", "Incorrect password.");
        }
        if (passports.get(account.name).equals(password)) {
            return error("BUSINESS_PASSWORD_REPEAT", "The new password is the old one.");
        }
        passports.put(account.name, password);
        account.sessionId = newSession();
        return reply(account, true);
    }

    private synchronized String verify(StandInServer.Received request) {
        JsonObject data = request.reqdata();
        final Account account = byUserId.get(text(data, "userid"));
        final String email = text(data, "email");
        if (account == null || !account.sessionId.equals(sessionOf(request))) {
            return error("BUSINESS_SESSION_ERROR", "Your session has expired.");
        }
        if (email.equals(account.email)) {
            return error("BUSINESS_EMAIL_BINDED", "This email is already verified.");
        }
        final String path = "/email/confirm/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        server.handle(path, confirm -> {
            synchronized (EmailEndpoints.this) {
                account.email = email;
            }
            return "Email verified.";
        });
        mail(email, "verify", "http://127.0.0.1:" + StandInServer.PORT + path);
        return StandInServer.sdkReply("{}");
    }

    /** Null when the code mailed for this address and flow matches (it is then used up). */
    private String useCode(String email, String type, String code) {
        String sent = codes.get(email + "|" + type);
        if (sent == null) {
            return error("BUSINESS_EMAILVC_NOTEXIST", "Please get a verification code first.");
        }
        if (!sent.equals(code)) {
            return error("BUSINESS_EMAILVC_INCORRECT", "Incorrect verification code.");
        }
        codes.remove(email + "|" + type);
        return null;
    }

    private void mail(String to, String kind, String text) {
        mailbox.add(new Mail(to, kind, text));
        System.out.println("server: mail to " + to + " (" + kind + "): " + text);
    }

    private void keep(Account account) {
        byUserId.put(account.userId, account);
        byName.put(account.name, account);
    }

    private String newSession() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String reply(Account account, boolean withSession) {
        JsonObject json = new JsonObject();
        json.addProperty("userid", account.userId);
        if (withSession) {
            json.addProperty("sessionid", account.sessionId);
        }
        json.addProperty("usertype", "02");
        json.addProperty("passportid", "p" + account.userId);
        json.addProperty("name", account.name);
        if (account.email != null) {
            json.addProperty("email", account.email);
        }
        return StandInServer.sdkReply(json.toString());
    }

    private static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", message);
        return reply.toString();
    }

    private static String sessionOf(StandInServer.Received request) {
        JsonObject json = request.json();
        return json != null && json.has("sessionid") ? json.get("sessionid").getAsString() : "";
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
