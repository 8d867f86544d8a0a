package com.ixriza.host;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account server's Facebook and Google sign-in (a plain stand-in: the real server
 * checks the Facebook token or Google server auth code with those services, which can't be had here).
 * POST /v5/passport/login|reg|bind with identifytype "fb" (fbaccesstoken) or "gg" (ggauthcode): the
 * token or code stands for the player's Facebook / Google identity.
 * - login: the account bound to that identity, a new one bound to it when there is none;
 * - reg: a new account bound to that identity;
 * - bind: binds the identity to the account "userid" (INVALID_REQUEST_PARAM when it is bound to
 *   another account).
 * An empty token or code is refused (INVALID_AUTHFAIL). Other identify types go to the handler the
 * path had before (the email area's), or are refused when there is none.
 */
final class FacebookGoogleEndpoints {

    /** Accounts by user id, and the user id of each identity ("fb:token", "gg:code"). */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> identities = new HashMap<>();
    private int nextUserId = 70001;

    private FacebookGoogleEndpoints() {
    }

    static void register(StandInServer server) {
        FacebookGoogleEndpoints endpoints = new FacebookGoogleEndpoints();
        for (String action : new String[] {"login", "reg", "bind"}) {
            String path = "/v5/passport/" + action;
            StandInServer.Handler before = server.handler(path);
            server.handle(path, request -> {
                String type = request.reqdata().has("identifytype")
                        ? request.reqdata().get("identifytype").getAsString() : "";
                if (type.equals("fb") || type.equals("gg")) {
                    return endpoints.answer(action, type, request.reqdata());
                }
                return before != null ? before.handle(request) : error("INVALID_REQUEST_PARAM", "identifytype");
            });
        }
    }

    private synchronized String answer(String action, String type, JsonObject reqdata) {
        String tokenField = type.equals("fb") ? "fbaccesstoken" : "ggauthcode";
        String token = reqdata.has(tokenField) ? reqdata.get(tokenField).getAsString() : "";
        if (token.isEmpty()) {
            return error("INVALID_AUTHFAIL", tokenField + " refused");
        }
        String identity = type + ":" + token;
        String userId = identities.get(identity);
        if (action.equals("bind")) {
            String target = reqdata.has("userid") ? reqdata.get("userid").getAsString() : "";
            if (userId != null && !userId.equals(target)) {
                return error("INVALID_REQUEST_PARAM", "already bound to another account");
            }
            JsonObject account = accounts.get(target);
            if (account == null) {
                // the account was made elsewhere (guest or email sign-in): known from now on
                account = newAccount(target);
            }
            bind(account, type, token);
            return StandInServer.sdkReply(account.toString());
        }
        if (userId == null || action.equals("reg")) {
            JsonObject account = newAccount(String.valueOf(nextUserId++));
            bind(account, type, token);
            userId = account.get("userid").getAsString();
        }
        return StandInServer.sdkReply(accounts.get(userId).toString());
    }

    private JsonObject newAccount(String userId) {
        JsonObject account = new JsonObject();
        account.addProperty("userid", userId);
        account.addProperty("sessionid", "session-" + userId);
        account.addProperty("name", "player" + userId);
        account.addProperty("usertype", "02");
        account.addProperty("passportcreated", true);
        account.addProperty("canautologin", true);
        account.addProperty("lastlogintime", System.currentTimeMillis() / 1000);
        accounts.put(userId, account);
        return account;
    }

    private void bind(JsonObject account, String type, String token) {
        identities.put(type + ":" + token, account.get("userid").getAsString());
        String name = "player" + account.get("userid").getAsString();
        if (type.equals("fb")) {
            account.addProperty("fbid", "fb" + account.get("userid").getAsString());
            account.addProperty("fbname", name);
        } else {
            account.addProperty("ggname", name);
        }
    }

    /** The SDK's envelope of a refused request (a code that SdkHttpResponseCode names). */
    static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", message);
        return reply.toString();
    }
}
