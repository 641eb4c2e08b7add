// Stand-in for the app's backend: the account endpoints of /app/user that login and register
// call. Passwords and SMS codes arrive encrypted with the key of queryCryptKey and are kept
// decrypted. Login starts the session that the cookie carries.
package backend;

import com.google.gson.JsonObject;

public class UserArea implements Area {
    /** The app's codes: no such account, wrong password. */
    static final String NO_ACCOUNT = "020003";
    static final String WRONG_PASSWORD = "010007";
    /** Registering a number that already has an account (a code the app does not branch on). */
    static final String ACCOUNT_EXISTS = "020001";

    private Store store;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        router.on("/app/user/queryCryptKey", req -> Reply.ok(store.cryptKey));
        router.on("/app/user/checkAccountExists/{phone}",
                req -> Reply.ok(store.userByAccount(req.param("phone")) == null ? 0 : 1));
        router.on("/app/user/register", this::registerUser);
        router.on("/app/user/modifyPw", this::modifyPassword);
        router.on("/app/user/login", this::login);
        router.on("/app/user/logout", req -> {
            req.logout();
            return Reply.ok(null);
        });
        router.on("/app/user/query/{accountId}/{updateTime}", this::queryUser);
    }

    private Reply registerUser(Req req) {
        JsonObject body = req.jsonObject();
        String telephone = Store.str(body, "telephone");
        String password = decrypt(Store.str(body, "password"));
        if (telephone == null || telephone.isEmpty() || password == null) {
            throw new Fail(Reply.INVALID, "手机号或密码无效");
        }
        synchronized (store.users) {
            if (store.userByAccount(telephone) != null) {
                throw new Fail(ACCOUNT_EXISTS, "此手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("account", telephone);
            user.addProperty("telephone", telephone);
            user.addProperty("password", password);
            user.addProperty("nickname", "");
            user.addProperty("headPhoto", "");
            user.addProperty("updateTime", System.currentTimeMillis());
            store.users.insert(user);
        }
        return Reply.ok(null);
    }

    private Reply modifyPassword(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject user = store.userByAccount(Store.str(body, "telephone"));
        if (user == null) {
            throw new Fail(NO_ACCOUNT, "账号不存在");
        }
        String password = decrypt(Store.str(body, "password"));
        if (password == null) {
            throw new Fail(Reply.INVALID, "密码无效");
        }
        synchronized (store.users) {
            user.addProperty("password", password);
            user.addProperty("updateTime", System.currentTimeMillis());
        }
        return Reply.ok(null);
    }

    private Reply login(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject user = store.userByAccount(Store.str(body, "account"));
        if (user == null) {
            throw new Fail(NO_ACCOUNT, "账号不存在");
        }
        String password = decrypt(Store.str(body, "password"));
        if (password == null || !password.equals(Store.str(user, "password"))) {
            throw new Fail(WRONG_PASSWORD, "账号密码错误");
        }
        req.login(user.get("userId").getAsInt());
        JsonObject result = new JsonObject();
        result.add("userId", user.get("userId"));
        result.add("telephone", user.get("telephone"));
        result.add("nickname", user.get("nickname"));
        result.add("headPhoto", user.get("headPhoto"));
        return Reply.ok(result);
    }

    /** The account's profile, without its password; only for a logged-in caller. */
    private Reply queryUser(Req req) {
        req.requireUser();
        JsonObject user = store.users.get(req.intParam("accountId"));
        if (user == null) {
            throw new Fail(Reply.INVALID, "没有此用户");
        }
        JsonObject profile;
        synchronized (store.users) {
            profile = user.deepCopy();
        }
        profile.remove("password");
        return Reply.ok(profile);
    }

    private String decrypt(String cipherText) {
        return cipherText == null ? null : Crypt.decrypt(store.cryptKey, cipherText);
    }
}
