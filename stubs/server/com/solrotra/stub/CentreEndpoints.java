/*
 * Every route here first looks up the caller's account by access_token through UserEndpoints and
 * answers 4001 when no account matches. register empties the three shared maps, so each server
 * starts with no codes, verifications or devices. A code kept for a phone (smsbox) or an email
 * (UserEndpoints.mailbox) is removed by the first verify or bind call it matches, so it works
 * once. A successful verify records the request's action for the account. Set-password and
 * change-bind each use up one such record, so each needs a fresh verification.
 */
package com.solrotra.stub;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Endpoints of the loopback stand-in for the account centre: codes by SMS (after a captcha ticket
 * of CoreEndpoints) and to an email to be bound, bind state, code verification (its payload
 * encoded with the app key, as the SDK decodes it), email and phone bind and change, set and change
 * password, authorised devices and revoke, the float window's menus (gift centre, customer service,
 * a FAQ link; the ball as the account has it; PC section on). Accounts, tokens and the mailbox are
 * UserEndpoints'.
 * Failure codes: 4001 not signed in, 4003 wrong password, 4005 wrong code, 4006 email taken,
 * 4008 phone taken, 4009 not verified, 4010 captcha needed.
 */
public final class CentreEndpoints {

    /** Last code sent to each phone ("area-mobile"). */
    static final Map<String, String> smsbox = new ConcurrentHashMap<>();
    /** Actions each account (uid) passed the verification step for. */
    static final Map<String, Set<String>> verified = new ConcurrentHashMap<>();
    /** Devices each account (uid) has authorised, by platform type. */
    static final Map<String, List<String>> devices = new ConcurrentHashMap<>();


    private CentreEndpoints() {
    }

    // ---- what a test reads or sets, as the phone or a client would ----

    /** The last code sent by SMS to "area-mobile", or null. */
    public static String lastSms(String phone) {
        return smsbox.get(phone);
    }

    /** The account signs in a client of this platform type (e.g. "pc", by its QR code). */
    public static void authorizeDevice(UserEndpoints.Account account, String pfType) {
        devices.computeIfAbsent(account.uid, k -> new CopyOnWriteArrayList<>()).add(pfType);
    }

    // ---- routes ----

    static void register(StubServer server) {
        smsbox.clear();
        verified.clear();
        devices.clear();

        server.route(ApiUrl.PATH_SEND_BIND_EMAIL_CODE, req -> {
            if (null == signedIn(req)) {
                return notSignedIn();
            }
            String email = req.get("email");
            if (email.isEmpty() || null != UserEndpoints.findByEmail(email)) {
                return StubServer.sdk(4006, "This email is already registered", null);
            }
            UserEndpoints.mailbox.put(email, UserEndpoints.newCode());
            return StubServer.sdk(200, "Code sent", null);
        });
        server.route(ApiUrl.PATH_SEND_MOBILE_CODE, req -> {
            UserEndpoints.Account account = signedIn(req);
            if (null == account) {
                return notSignedIn();
            }
            String scene = CoreEndpoints.captchaTickets.remove(req.get("ticket"));
            if (null == scene || !scene.equals(sceneOf(req.get("action")))) {
                return StubServer.sdk(4010, "Please pass the captcha first", null);
            }
            String phone = req.get("area_code") + "-" + req.get("mobile");
            UserEndpoints.Account owner = phoneOwner(phone);
            if (null != owner && owner != account) {
                return StubServer.sdk(4008, "This phone is bound to another account", null);
            }
            smsbox.put(phone, UserEndpoints.newCode());
            return StubServer.sdk(200, "Code sent", null);
        });
        server.route(ApiUrl.PATH_BIND_STATE, req -> {
            if (null == signedIn(req)) {
                return notSignedIn();
            }
            boolean taken = "4".equals(req.get("bind_type")) ? null != UserEndpoints.findByEmail(req.get("bind_v"))
                    : null != phoneOwner(req.get("bind_v"));
            return taken ? StubServer.sdk("4".equals(req.get("bind_type")) ? 4006 : 4008, "This account is already bound to a user", null)
                    : StubServer.sdk(200, "ok", null);
        });
        server.route(ApiUrl.PATH_VERIFY_CODE, req -> {
            UserEndpoints.Account account = signedIn(req);
            if (null == account) {
                return notSignedIn();
            }
            boolean email = "4".equals(req.get("bind_type"));
            String bindV = req.get("bind_v");
            String own = email ? account.email : account.bindV.get("full_mobile");
            if (null == own || !own.equals(bindV) || !takeCode(email, bindV, req.get("vcode"))) {
                return StubServer.sdk(4005, "Wrong verification code", null);
            }
            verified.computeIfAbsent(account.uid, k -> ConcurrentHashMap.newKeySet()).add(req.get("action"));
            String payload = new JSONObject().put("old_bind_v", bindV).toString();
            return StubServer.sdk(200, "Verified", SDKUtils.encodeSpecial(payload));
        });
        server.route(ApiUrl.PATH_BIND_ACCOUNT, req -> bind(req, false));
        server.route(ApiUrl.PATH_CHANGE_BIND, req -> bind(req, true));
        server.route(ApiUrl.PATH_SET_PASSWORD, req -> {
            UserEndpoints.Account account = signedIn(req);
            if (null == account) {
                return notSignedIn();
            }
            String email = req.get("email");
            if ((!email.isEmpty() && !email.equals(account.email)) || !takeVerified(account, req.get("action"))) {
                return StubServer.sdk(4009, "Please verify first", null);
            }
            account.pwd = req.get("pwd");
            return StubServer.sdk(200, "Password set", null);
        });
        server.route(ApiUrl.PATH_CHANGE_PASSWORD, req -> {
            UserEndpoints.Account account = signedIn(req);
            if (null == account) {
                return notSignedIn();
            }
            if (null == account.pwd || !account.pwd.equals(req.get("old_pwd"))) {
                return StubServer.sdk(4003, "Wrong password", null);
            }
            account.pwd = req.get("pwd");
            return StubServer.sdk(200, "Password changed", null);
        });
        final String base = server.baseUrl();
        server.route(ApiUrl.PATH_FLOAT_MENU, req -> {
            UserEndpoints.Account account = signedIn(req);
            if (null == account) {
                return notSignedIn();
            }
            JSONArray outside = new JSONArray()
                    .put(menuItem("Gift", "gift_display", base + ApiUrl.PATH_GIFT_CENTER + "?from=menu", 2))
                    .put(menuItem("Service", "kefu_display", base + ApiUrl.PATH_SERVICE_CENTER + "?from=menu", 1));
            JSONArray inside = new JSONArray()
                    .put(menuItem("FAQ", "faq", base + ApiUrl.PATH_SERVICE_CENTER + "?page=faq", 1));
            return StubServer.sdk(200, "ok", new JSONObject().put("show_float_icon", account.floatIcon ? 1 : 0).put("show_pc_scan", 1)
                    .put("outside", outside).put("inside", inside));
        });
        server.route(ApiUrl.PATH_AUTH_DEVICES, req -> {
            UserEndpoints.Account account = signedIn(req);
            if (null == account) {
                return notSignedIn();
            }
            JSONArray list = new JSONArray();
            List<String> own = devices.get(account.uid);
            if (null != own) {
                for (String pfType : own) {
                    list.put(new JSONObject().put("pf_type", pfType));
                }
            }
            return StubServer.sdk(200, "ok", new JSONObject().put("device_list", list));
        });
        server.route(ApiUrl.PATH_REVOKE_AUTH, req -> {
            UserEndpoints.Account account = signedIn(req);
            if (null == account) {
                return notSignedIn();
            }
            List<String> own = devices.get(account.uid);
            boolean removed = null != own && own.removeIf(req.get("client_id")::equals);
            return StubServer.sdk(200, "ok", new JSONObject().put("cancel_auth_state", removed));
        });
    }

    /**
     * Binds (or, for a change, replaces after the "change_bind" verification) the email (type 4)
     * or phone (type 8) whose code the request carries; answers the account.
     */
    private static StubServer.Response bind(StubServer.Request req, boolean change) throws Exception {
        UserEndpoints.Account account = signedIn(req);
        if (null == account) {
            return notSignedIn();
        }
        boolean email = "4".equals(req.get("bind_type"));
        String value = email ? req.get("email") : req.get("area_code") + "-" + req.get("mobile");
        if (email ? null != UserEndpoints.findByEmail(value) : null != phoneOwner(value)) {
            return email ? StubServer.sdk(4006, "This email is already registered", null)
                    : StubServer.sdk(4008, "This phone is bound to another account", null);
        }
        if (change) {
            String old = email ? req.get("old_email") : req.get("old_area_code") + "-" + req.get("old_mobile");
            String own = email ? account.email : account.bindV.get("full_mobile");
            if (!old.equals(own) || !verified.getOrDefault(account.uid, ConcurrentHashMap.newKeySet()).contains("change_bind")) {
                return StubServer.sdk(4009, "Please verify first", null);
            }
        }
        if (!takeCode(email, value, req.get("vcode"))) {
            return StubServer.sdk(4005, "Wrong verification code", null);
        }
        if (change) {
            takeVerified(account, "change_bind");
        }
        if (email) {
            account.email = value;
            account.bindInfo.put("email", 1);
            account.bindV.put("email", value);
        } else {
            account.bindInfo.put("mobile", 1);
            account.bindV.put("mobile", req.get("mobile"));
            account.bindV.put("full_mobile", value);
        }
        if (!req.get("pwd").isEmpty()) {
            account.pwd = req.get("pwd");
        }
        account.visitor = false;
        return StubServer.sdk(200, "Bound", UserEndpoints.toJson(account, false));
    }

    private static JSONObject menuItem(String title, String tag, String url, int order) throws Exception {
        return new JSONObject().put("title", title).put("tag", tag).put("url", url).put("order", order);
    }

    private static UserEndpoints.Account signedIn(StubServer.Request req) {
        return UserEndpoints.byToken(req.get("access_token"));
    }

    private static StubServer.Response notSignedIn() throws Exception {
        return StubServer.sdk(4001, "Not signed in", null);
    }

    private static UserEndpoints.Account phoneOwner(String phone) {
        for (UserEndpoints.Account account : UserEndpoints.accounts.values()) {
            if (phone.equals(account.bindV.get("full_mobile"))) {
                return account;
            }
        }
        return null;
    }

    /** The captcha scene a code request for the action needs. */
    private static String sceneOf(String action) {
        if ("bind".equals(action)) {
            return "sms_bind";
        }
        return "change_bind".equals(action) ? "sms_change_bind" : "sms_up_pwd";
    }

    /** A code is good once. */
    private static boolean takeCode(boolean email, String target, String code) {
        return !code.isEmpty() && (email ? UserEndpoints.mailbox : smsbox).remove(target, code);
    }

    private static boolean takeVerified(UserEndpoints.Account account, String action) {
        Set<String> actions = verified.get(account.uid);
        return null != actions && actions.remove(action);
    }
}
