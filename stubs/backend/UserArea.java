// Stand-in for the app's backend: the account endpoints of /app/user (crypt key, register, reset
// password, login and logout, chat account, phone binding, profile, head photo, safety
// information, push key) and the start-up ad of /app/system. Passwords and the SMS codes of
// register and reset arrive encrypted with the key of queryCryptKey and are kept decrypted; SMS
// codes are checked against the code the SMS service (cn.smssdk stand-in) made for the phone.
// Login starts the session that the cookie carries. An account marked "locked" is refused with
// the app's "account abnormal" code, at login and on every account request of its session.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class UserArea implements Area {
    /** The app's codes: no such account, wrong password, account abnormal. */
    static final String NO_ACCOUNT = "020003";
    static final String WRONG_PASSWORD = "010007";
    static final String ACCOUNT_LOCKED = "020009";
    /** Registering a number that already has an account (a code the app does not branch on). */
    static final String ACCOUNT_EXISTS = "020001";

    /** The profile fields that updateUser takes over as sent. */
    private static final String[] PROFILE_FIELDS = {"nickname", "birth", "cityCode", "gender", "stature", "weight"};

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
        router.on("/app/user/registerIMUser", this::registerChatUser);
        router.on("/app/user/bindPhone", this::bindPhone);
        router.on("/app/user/query/{accountId}/{updateTime}", this::queryUser);
        router.on("/app/user/updateUser", this::updateUser);
        router.on("/app/user/updateHeadPhoto/{path}", this::updateHeadPhoto);
        router.on("/app/user/completeSafeInfo", this::completeSafeInfo);
        router.on("/app/user/updatePushKey/{pushKey}", this::updatePushKey);
        router.on("/app/system/queryAd", this::queryAd);
    }

    private Reply registerUser(Req req) {
        JsonObject body = req.jsonObject();
        String telephone = Store.str(body, "telephone");
        String password = decrypt(Store.str(body, "password"));
        if (telephone == null || telephone.isEmpty() || password == null) {
            throw new Fail(Reply.INVALID, "手机号或密码无效");
        }
        checkSmsCode(telephone, decrypt(Store.str(body, "code")));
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
        String telephone = Store.str(body, "telephone");
        JsonObject user = store.userByAccount(telephone);
        if (user == null) {
            throw new Fail(NO_ACCOUNT, "账号不存在");
        }
        String password = decrypt(Store.str(body, "password"));
        if (password == null) {
            throw new Fail(Reply.INVALID, "密码无效");
        }
        checkSmsCode(telephone, decrypt(Store.str(body, "code")));
        synchronized (store.users) {
            user.addProperty("password", password);
            user.addProperty("updateTime", System.currentTimeMillis());
        }
        return Reply.ok(null);
    }

    /** The profile fields that the app reads after login; fields the account lacks are left out. */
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
        checkNotLocked(user);
        req.login(user.get("userId").getAsInt());
        JsonObject result = new JsonObject();
        synchronized (store.users) {
            for (String key : new String[]{"userId", "telephone", "nickname", "headPhoto"}) {
                if (Store.str(user, key) != null) {
                    result.add(key, user.get(key));
                }
            }
        }
        return Reply.ok(result);
    }

    /** Gives the logged-in user the chat account that the app signs in with (yunqi_{userId}). */
    private Reply registerChatUser(Req req) {
        JsonObject user = sessionUser(req);
        synchronized (store.users) {
            user.addProperty("imUser", "yunqi_" + user.get("userId").getAsInt());
        }
        return Reply.ok(null);
    }

    /** Binds a telephone to the logged-in account; the SMS code comes in plain text. */
    private Reply bindPhone(Req req) {
        JsonObject user = sessionUser(req);
        JsonObject body = req.jsonObject();
        String telephone = Store.str(body, "telephone");
        if (telephone == null || telephone.isEmpty()) {
            throw new Fail(Reply.INVALID, "手机号无效");
        }
        checkSmsCode(telephone, Store.str(body, "code"));
        synchronized (store.users) {
            checkTelephoneFree(user, telephone);
            user.addProperty("telephone", telephone);
            user.addProperty("updateTime", System.currentTimeMillis());
        }
        return Reply.ok(null);
    }

    /** The account's profile, without its password; only for a logged-in caller. */
    private Reply queryUser(Req req) {
        sessionUser(req);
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

    /** Takes over the profile fields sent (only the changed ones come). */
    private Reply updateUser(Req req) {
        JsonObject user = sessionUser(req);
        JsonObject body = req.jsonObject();
        synchronized (store.users) {
            String telephone = Store.str(body, "telephone");
            if (telephone != null) {
                checkTelephoneFree(user, telephone);
                user.addProperty("telephone", telephone);
            }
            for (String field : PROFILE_FIELDS) {
                if (body.has(field)) {
                    user.add(field, body.get(field));
                }
            }
            user.addProperty("updateTime", System.currentTimeMillis());
        }
        return Reply.ok(null);
    }

    /** Sets the head photo to a file of the file store, named as its upload answered. */
    private Reply updateHeadPhoto(Req req) {
        JsonObject user = sessionUser(req);
        String path = req.param("path");
        if (store.file(path) == null) {
            throw new Fail(Reply.INVALID, "没有此图片");
        }
        synchronized (store.users) {
            user.addProperty("headPhoto", path);
            user.addProperty("updateTime", System.currentTimeMillis());
        }
        return Reply.ok(null);
    }

    /**
     * The safety information: gender, birth day (yyyy-MM-dd), nickname and city go to the
     * account; the bike's name and brand id to the device row of the shared "device" table.
     */
    private Reply completeSafeInfo(Req req) {
        JsonObject user = sessionUser(req);
        JsonObject body = req.jsonObject();
        String birth = Store.str(body, "birth");
        String nickname = Store.str(body, "nickname");
        String cityCode = Store.str(body, "cityCode");
        if (birth == null || nickname == null || nickname.isEmpty() || cityCode == null) {
            throw new Fail(Reply.INVALID, "资料不完整");
        }
        long birthMillis;
        try {
            birthMillis = new SimpleDateFormat("yyyy-MM-dd").parse(birth).getTime();
        } catch (ParseException e) {
            throw new Fail(Reply.INVALID, "出生日期无效");
        }
        Table devices = store.table("device", "devId");
        JsonObject device = body.has("devId") ? devices.get(body.get("devId").getAsInt()) : null;
        synchronized (store.users) {
            if (body.has("gender")) {
                user.add("gender", body.get("gender"));
            }
            user.addProperty("birth", birthMillis);
            user.addProperty("nickname", nickname);
            user.addProperty("cityCode", cityCode);
            if (Store.str(body, "provinceCode") != null) {
                user.addProperty("provinceCode", Store.str(body, "provinceCode"));
            }
            user.addProperty("updateTime", System.currentTimeMillis());
        }
        if (device != null) {
            synchronized (devices) {
                if (Store.str(body, "devName") != null) {
                    device.addProperty("name", Store.str(body, "devName"));
                }
                if (body.has("brandId") && body.get("brandId").getAsInt() > 0) {
                    device.add("brandId", body.get("brandId"));
                }
            }
        }
        return Reply.ok(null);
    }

    /** Keeps the push registration id of the logged-in user's phone. */
    private Reply updatePushKey(Req req) {
        JsonObject user = sessionUser(req);
        synchronized (store.users) {
            user.addProperty("pushKey", req.param("pushKey"));
        }
        return Reply.ok(null);
    }

    /** The stored picture of the newest start-up ad (table "ad", field image); "" when none. */
    private Reply queryAd(Req req) {
        List<JsonObject> ads = store.table("ad", "adId").all();
        if (ads.isEmpty()) {
            return Reply.ok("");
        }
        JsonElement image = ads.get(ads.size() - 1).get("image");
        return Reply.ok(image == null || image.isJsonNull() ? "" : image.getAsString());
    }

    /** The logged-in user's row; a locked account is refused. */
    private JsonObject sessionUser(Req req) {
        JsonObject user = req.requireUser();
        checkNotLocked(user);
        return user;
    }

    private static void checkNotLocked(JsonObject user) {
        JsonElement locked = user.get("locked");
        if (locked != null && !locked.isJsonNull() && locked.getAsBoolean()) {
            throw new Fail(ACCOUNT_LOCKED, "账号异常，请联系客服");
        }
    }

    /** Another account already using the telephone refuses it. */
    private void checkTelephoneFree(JsonObject user, String telephone) {
        JsonObject owner = store.userByAccount(telephone);
        if (owner != null && owner != user) {
            throw new Fail(ACCOUNT_EXISTS, "此手机号已注册");
        }
    }

    /** The code must be the one the SMS service last sent to the phone. */
    private static void checkSmsCode(String telephone, String code) {
        String sent = cn.smssdk.SMSSDK.sentCode(telephone);
        if (code == null || sent == null || !sent.equals(code)) {
            throw new Fail(Reply.INVALID, "验证码错误");
        }
    }

    private String decrypt(String cipherText) {
        return cipherText == null ? null : Crypt.decrypt(store.cryptKey, cipherText);
    }
}
