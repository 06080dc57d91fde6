package com.solrotra.stub;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Endpoints of the loopback stand-in for the SDK's account server: guest, silent (device), account,
 * email and platform login, email register, codes sent to a mailbox a test can read, password
 * reset, channel verify, platform bind, unfreeze, tokens, customer-service notices, game queue.
 * Accounts with their passwords live in memory; every login issues a new access token.
 * Failure codes: 4001 not signed in, 4003 wrong password, 4004 unknown account, 4005 wrong code,
 * 4006 email taken, 4007 platform account bound elsewhere, 5608 frozen, 1000010 register closed,
 * 500 server busy.
 */
public final class UserEndpoints {

    /** One account: ids, name, email and password, bindings, state. */
    public static final class Account {
        public final String uid;
        public final String openid;
        public String uname;
        public String email;
        public String pwd;
        public boolean visitor;
        public boolean frozen;
        public boolean unreadNotice;
        /** The float menu's show_float_icon for this account. */
        public boolean floatIcon = true;
        public String uinfo;
        public final Map<String, Integer> bindInfo = new ConcurrentHashMap<>();
        public final Map<String, String> bindV = new ConcurrentHashMap<>();

        Account(String uid) {
            this.uid = uid;
            this.openid = "op" + uid;
            this.uinfo = "ui" + UUID.randomUUID().toString().replace("-", "");
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** Guest account of each device. */
    static final Map<String, Account> deviceGuests = new ConcurrentHashMap<>();
    /** Platform account ("type:id") to its account. */
    static final Map<String, Account> platformAccounts = new ConcurrentHashMap<>();
    /** Last code sent to each email. */
    static final Map<String, String> mailbox = new ConcurrentHashMap<>();
    /** Requests to fail (500) per path, counted down. */
    static final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** While true, creating an account answers 1000010. */
    public static volatile boolean registerClosed = false;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextUid = 100001;

    private UserEndpoints() {
    }

    // ---- what a test reads or sets, as the mail client or the server's staff would ----

    /** The last code mailed to this address, or null. */
    public static String lastCode(String email) {
        return mailbox.get(email);
    }

    /** An email account with this password, as registered earlier. */
    public static Account addEmailAccount(String email, String pwd) {
        Account account = newAccount(email.substring(0, email.indexOf('@')));
        account.email = email;
        account.pwd = pwd;
        account.bindInfo.put("email", 1);
        account.bindV.put("email", email);
        return account;
    }

    public static Account findByEmail(String email) {
        return find(account -> email.equals(account.email));
    }

    /** The account an access token belongs to, or null. */
    public static Account byToken(String token) {
        return null == token ? null : tokens.get(token);
    }

    /** The next times requests to this path answer 500. */
    public static void failNext(String path, int times) {
        failures.put(path, times);
    }

    /** The account as a login answer carries it; created tells a first login. */
    public static JSONObject toJson(Account account, boolean created) throws Exception {
        String token = "at" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JSONObject detail = new JSONObject()
                .put("uid", account.uid)
                .put("openid", account.openid)
                .put("uname", account.uname)
                .put("bind_info", new JSONObject(account.bindInfo))
                .put("bind_v", new JSONObject(account.bindV));
        return new JSONObject()
                .put("access_token", token)
                .put("uinfo", account.uinfo)
                .put("first_login", created ? 0 : 1)
                .put("is_visitor", account.visitor ? 1 : 0)
                .put("is_password_set", null == account.pwd ? 0 : 1)
                .put("user_detail", detail);
    }

    // ---- routes ----

    static void register(StubServer server) {
        accounts.clear();
        tokens.clear();
        deviceGuests.clear();
        platformAccounts.clear();
        mailbox.clear();
        failures.clear();
        registerClosed = false;

        route(server, ApiUrl.PATH_LOGIN_GUEST, req -> {
            Account account = deviceGuests.get(req.get("device_id"));
            boolean created = false;
            if (null == account) {
                if (registerClosed) {
                    return closed();
                }
                account = newAccount(null);
                account.visitor = true;
                account.uname = "Guest" + account.uid;
                deviceGuests.put(req.get("device_id"), account);
                created = true;
            }
            return login(account, created);
        });
        route(server, ApiUrl.PATH_LOGIN_SILENT, req -> {
            Account account = byToken(req.get("access_token"));
            if (null == account) {
                account = deviceGuests.get(req.get("device_id"));
            }
            return null == account ? StubServer.sdk(4004, "No account on this device", null) : login(account, false);
        });
        route(server, ApiUrl.PATH_LOGIN_ACCOUNT, req -> {
            Account account = find(a -> req.get("account").equals(a.uname));
            if (null == account) {
                account = findByEmail(req.get("account"));
            }
            return passwordLogin(account, req.get("pwd"));
        });
        route(server, ApiUrl.PATH_LOGIN_EMAIL, req -> {
            Account account = findByEmail(req.get("email"));
            if (req.get("vcode").isEmpty()) {
                return passwordLogin(account, req.get("pwd"));
            }
            if (null == account) {
                return StubServer.sdk(4004, "Account not found", null);
            }
            if (!takeCode(req.get("email"), req.get("vcode"))) {
                return StubServer.sdk(4005, "Wrong verification code", null);
            }
            return login(account, false);
        });
        route(server, ApiUrl.PATH_REGISTER_EMAIL, req -> {
            String email = req.get("email");
            if (null != findByEmail(email)) {
                return StubServer.sdk(4006, "This email is already registered", null);
            }
            if (registerClosed) {
                return closed();
            }
            if (!takeCode(email, req.get("vcode"))) {
                return StubServer.sdk(4005, "Wrong verification code", null);
            }
            Account account = addEmailAccount(email, req.get("pwd"));
            if (!req.get("account").isEmpty()) {
                account.uname = req.get("account");
            }
            return login(account, true);
        });
        route(server, ApiUrl.PATH_SEND_CODE, req -> {
            String email = req.get("email");
            boolean exists = null != findByEmail(email);
            if ("register".equals(req.get("action")) ? exists : !exists) {
                return exists ? StubServer.sdk(4006, "This email is already registered", null)
                        : StubServer.sdk(4004, "Account not found", null);
            }
            mailbox.put(email, newCode());
            return StubServer.sdk(200, "Code sent", null);
        });
        route(server, ApiUrl.PATH_RESET_PASSWORD, req -> {
            Account account = findByEmail(req.get("email"));
            if (null == account) {
                return StubServer.sdk(4004, "Account not found", null);
            }
            if (!takeCode(req.get("email"), req.get("vcode"))) {
                return StubServer.sdk(4005, "Wrong verification code", null);
            }
            account.pwd = req.get("pwd");
            return StubServer.sdk(200, "Password changed", null);
        });
        route(server, ApiUrl.PATH_LOGIN_PLATFORM, req -> {
            String key = bindKey(Integer.parseInt(req.get("account_type")));
            String id = platformId(new JSONObject(req.get("login_data")));
            if (null == key || id.isEmpty()) {
                return StubServer.sdk(4004, "Unknown platform account", null);
            }
            Account account = platformAccounts.get(key + ":" + id);
            boolean created = false;
            if (null == account) {
                if (registerClosed) {
                    return closed();
                }
                account = newAccount(null);
                account.uname = key + id;
                bind(account, key, id);
                created = true;
            }
            return login(account, created);
        });
        route(server, ApiUrl.PATH_LOGIN_CHANNEL_VERIFY, req -> {
            String data = req.get("cch_login_data");
            if (data.isEmpty()) {
                return StubServer.sdk(4004, "No channel login data", null);
            }
            Account account = platformAccounts.get("channel:" + data);
            boolean created = null == account;
            if (created) {
                account = newAccount(null);
                account.uname = "channel" + account.uid;
                platformAccounts.put("channel:" + data, account);
            }
            return login(account, created);
        });
        route(server, ApiUrl.PATH_BIND_PLATFORM, req -> {
            Account account = byToken(req.get("access_token"));
            if (null == account) {
                return StubServer.sdk(4001, "Not signed in", null);
            }
            String key = bindKey(Integer.parseInt(req.get("bind_type")));
            String id = platformId(new JSONObject(req.get("login_data")));
            Account owner = platformAccounts.get(key + ":" + id);
            if (null == key || id.isEmpty() || (null != owner && owner != account)) {
                return StubServer.sdk(4007, "This account is bound to another user", null);
            }
            bind(account, key, id);
            account.visitor = false;
            return StubServer.sdk(200, "Bound", toJson(account, false));
        });
        route(server, ApiUrl.PATH_UNFREEZE, req -> {
            Account account = find(a -> req.get("uinfo").equals(a.uinfo));
            if (null == account) {
                account = byToken(req.get("access_token"));
            }
            if (null == account) {
                account = deviceGuests.get(req.get("device_id"));
            }
            if (null == account) {
                return StubServer.sdk(4004, "Account not found", null);
            }
            account.frozen = false;
            return StubServer.sdk(200, "Account unfrozen", null);
        });
        route(server, ApiUrl.PATH_ACCESS_TOKEN, req -> {
            Account account = byToken(req.get("access_token"));
            if (null == account) {
                return StubServer.sdk(4001, "Not signed in", null);
            }
            return StubServer.sdk(200, "ok", toJson(account, false).getString("access_token"));
        });
        route(server, ApiUrl.PATH_TOKEN, req ->
                StubServer.sdk(200, "ok", "tk" + UUID.randomUUID().toString().replace("-", "")));
        route(server, ApiUrl.PATH_NOTICE_CHECK, req -> {
            Account account = byToken(req.get("access_token"));
            if (null == account) {
                return StubServer.sdk(4001, "Not signed in", null);
            }
            return account.unreadNotice ? StubServer.sdk(200, "New message", null)
                    : StubServer.sdk(201, "No new message", null);
        });
        route(server, ApiUrl.PATH_GAME_QUEUE, req ->
                StubServer.sdk(200, "ok", new JSONObject().put("queue_up", 1).put("waiting", sessions())));
    }

    private static void route(StubServer server, final String path, final StubServer.Handler handler) {
        server.route(path, req -> {
            Integer left = failures.get(path);
            if (null != left && left > 0) {
                failures.put(path, left - 1);
                return StubServer.sdk(500, "Server busy", null);
            }
            return handler.handle(req);
        });
    }

    private static StubServer.Response login(Account account, boolean created) throws Exception {
        if (account.frozen) {
            return StubServer.sdk(5608, "This account is frozen", new JSONObject().put("uinfo", account.uinfo));
        }
        return StubServer.sdk(200, "Login success", toJson(account, created));
    }

    private static StubServer.Response passwordLogin(Account account, String pwd) throws Exception {
        if (null == account) {
            return StubServer.sdk(4004, "Account not found", null);
        }
        if (null == account.pwd || !account.pwd.equals(pwd)) {
            return StubServer.sdk(4003, "Wrong password", null);
        }
        return login(account, false);
    }

    private static StubServer.Response closed() throws Exception {
        return StubServer.sdk(1000010, "Registration is closed", null);
    }

    private static synchronized Account newAccount(String uname) {
        Account account = new Account(String.valueOf(nextUid++));
        account.uname = uname;
        accounts.put(account.uid, account);
        return account;
    }

    private static Account find(Predicate<Account> test) {
        for (Account account : accounts.values()) {
            if (test.test(account)) {
                return account;
            }
        }
        return null;
    }

    static String newCode() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    /** A code is good once. */
    private static boolean takeCode(String email, String code) {
        return !code.isEmpty() && mailbox.remove(email, code);
    }

    private static String bindKey(int type) {
        switch (type) {
            case 2:
                return "google_play";
            case 3:
                return "face_book";
            case 325:
                return "hua_wei";
            case 5:
                return "twitter";
            case 7:
                return "line";
            default:
                return null;
        }
    }

    /** The platform's user id in its login data. */
    private static String platformId(JSONObject data) {
        for (String key : new String[]{"id", "uid", "openid", "email"}) {
            if (!data.optString(key).isEmpty()) {
                return data.optString(key);
            }
        }
        return "";
    }

    private static void bind(Account account, String key, String id) {
        platformAccounts.put(key + ":" + id, account);
        account.bindInfo.put(key, 1);
        account.bindV.put(key, id);
    }

    /** Accounts that hold a token. */
    private static int sessions() {
        return new HashSet<>(tokens.values()).size();
    }
}
