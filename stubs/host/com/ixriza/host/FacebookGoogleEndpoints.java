package com.ixriza.host;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account server's Facebook and Google sign-in (a plain stand-in: the real server
 * checks the Facebook token or Google server auth code with those services, which can't be had here).
 * POST /v5/passport/login|reg|bind with identifytype "fb" (fbaccesstoken) or "gg" (ggauthcode): the
 * token or code stands for the player's Facebook / Google identity. The accounts are those that the
 * sign-in service keeps ({@link AccountEndpoints}); a login or reg issues a new session.
 * - login: the account bound to that identity, a new one bound to it when there is none;
 * - reg: a new account bound to that identity (no email name);
 * - bind: binds the identity to the account "userid", whose current session the request carries
 *   (BUSINESS_SESSION_ERROR otherwise; INVALID_REQUEST_PARAM when it is bound to another account).
 * An empty token or code is refused (INVALID_AUTHFAIL). Other identify types go to the handler the
 * path had before (the email area's), or are refused when there is none.
 */
final class FacebookGoogleEndpoints {

    /** The user id of each identity ("fb:token", "gg:code"). */
    private final Map<String, String> identities = new HashMap<>();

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
                    synchronized (AccountEndpoints.class) { // the sign-in service's accounts
                        return endpoints.answer(action, type, request);
                    }
                }
                return before != null ? before.handle(request) : error("INVALID_REQUEST_PARAM", "identifytype");
            });
        }
    }

    private String answer(String action, String type, StandInServer.Received request) {
        String tokenField = type.equals("fb") ? "fbaccesstoken" : "ggauthcode";
        String token = request.reqdata().has(tokenField) ? request.reqdata().get(tokenField).getAsString() : "";
        if (token.isEmpty()) {
            return error("INVALID_AUTHFAIL", tokenField + " refused");
        }
        String identity = type + ":" + token;
        AccountEndpoints.Account account = AccountEndpoints.account(identities.get(identity));
        if (action.equals("bind")) {
            AccountEndpoints.Account target = AccountEndpoints.signedAccount(request);
            if (target == null) {
                return error("BUSINESS_SESSION_ERROR", "Your session has expired.");
            }
            if (account != null && account != target) {
                return error("INVALID_REQUEST_PARAM", "already bound to another account");
            }
            account = target;
        } else {
            if (account == null || action.equals("reg")) {
                account = AccountEndpoints.newAccount(AccountEndpoints.NORMAL);
            }
            account.newSession();
        }
        identities.put(identity, account.userId);
        AccountEndpoints.bind(account, type, "player" + account.userId);
        return StandInServer.sdkReply(account.json(true).toString());
    }

    /** The SDK's envelope of a refused request (a code that SdkHttpResponseCode names). */
    static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", message);
        return reply.toString();
    }
}
