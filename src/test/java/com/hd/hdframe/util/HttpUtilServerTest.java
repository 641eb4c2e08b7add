/*
 * Each test gets a new backend server listening on the port of AppConstants.SERVER_URL, and
 * fetches the encryption key from it before sending anything. The tests then talk to the server
 * only through HttpUtil and read the replies with JsonUtils. Passwords and SMS codes are encrypted
 * with that key before they are sent. The server is stopped after each test.
 */
package com.hd.hdframe.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.entity.Result;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CryptUtil;
import com.melravex.bicycle.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import backend.BackendServer;

/**
 * Requests made through HttpUtil reach the backend stand-in, and its replies read through
 * JsonUtils as the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilServerTest {
    private static final String URL = AppConstants.SERVER_URL;
    private static final String PHONE = "13800000001";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // The URL must carry an explicit port, since URI.getPort returns -1 when it has none.
        server.start(URI.create(URL).getPort());
        // The key must be set before any CryptUtil.encrypt call in the tests.
        String key = JsonUtils.getJsonString(HttpUtil.get(new TaskEntity(URL + "/app/user/queryCryptKey.do")), "result");
        CryptUtil.setKey(key);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginWithAnUnknownAccountFailsWithItsCode() throws Exception {
        Result result = JsonUtils.fromJsonClass(login(PHONE, "secret"), Result.class);

        assertFalse(result.success);
        assertEquals("020003", result.errorCode);
    }

    @Test
    public void afterRegisterLoginSucceedsAndTheSessionCarriesTheUser() throws Exception {
        // checkAccountExists answers 0 before registering and 1 at the second check, after
        // registering.
        assertEquals(0, JsonUtils.getJsonInt(get("/app/user/checkAccountExists/" + PHONE + ".do"), "result"));
        HashMap<String, Object> register = new HashMap<>();
        register.put("telephone", PHONE);
        register.put("password", CryptUtil.encrypt("secret"));
        // The server checks the code that the SMS service sent to the phone.
        cn.smssdk.SMSSDK.initSDK(org.robolectric.RuntimeEnvironment.getApplication(), "key", "secret");
        cn.smssdk.SMSSDK.getVerificationCode("+86", PHONE);
        register.put("code", CryptUtil.encrypt(cn.smssdk.SMSSDK.sentCode(PHONE)));
        register.put("zone", "86");
        String registered = HttpUtil.post(new TaskEntity(URL + "/app/user/register.do", JsonUtils.toJson2(register)));
        assertTrue(JsonUtils.getJsonBoolean(registered, "success"));
        assertEquals(1, JsonUtils.getJsonInt(get("/app/user/checkAccountExists/" + PHONE + ".do"), "result"));
        // A wrong password for the registered account is expected to give error code 010007,
        // unlike the 020003 expected for an unregistered one.
        assertEquals("010007", JsonUtils.getJsonString(login(PHONE, "wrong"), "errorCode"));

        String loggedIn = login(PHONE, "secret");
        assertTrue(JsonUtils.getJsonBoolean(loggedIn, "success"));
        // The result field is itself a JSON string, so it is read again for userId.
        int userId = JsonUtils.getJsonInt(JsonUtils.getJsonString(loggedIn, "result"), "userId");
        String profile = get("/app/user/query/" + userId + "/0.do");
        assertTrue(JsonUtils.getJsonBoolean(profile, "success"));
        assertEquals(PHONE, JsonUtils.getJsonString(JsonUtils.getJsonString(profile, "result"), "telephone"));

        get("/app/user/logout.do");
        // After logout, the profile query that succeeded above is expected to fail with code
        // 010035.
        assertEquals("010035", JsonUtils.getJsonString(get("/app/user/query/" + userId + "/0.do"), "errorCode"));
    }

    @Test
    public void anUnknownPathIsAFailure() throws Exception {
        TaskEntity task = new TaskEntity(URL + "/app/no/such/path.do");
        task.setHttpType(1);

        // For this path, HttpUtil.request gives back the text 404 instead of a JSON reply.
        assertEquals("404", HttpUtil.request(task));
    }

    @Test
    public void uploadedFilesAreServedBack() throws Exception {
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9};
        byte[] snapshot = {(byte) 0x89, 'P', 'N', 'G', 5, 6, 7};
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        // One entry is a file path and the other a Base64 string. The returned names follow the
        // same order, as the downloads below check.
        TaskEntity task = new TaskEntity("tag", "uploadImage", AppConstants.MULTI_UPLOAD_URL,
                new String[]{file.getAbsolutePath(), Base64.getEncoder().encodeToString(snapshot)});

        ArrayList<String> names = JsonUtils.getJsonList(HttpUtil.request(task), "result", String.class);

        assertEquals(2, names.size());
        // Each download must match its upload byte for byte.
        assertArrayEquals(photo, HttpUtil.download(AppConstants.TFS_UPLOAD_URL + names.get(0)).bytes());
        assertArrayEquals(snapshot, HttpUtil.download(AppConstants.TFS_UPLOAD_URL + names.get(1)).bytes());
    }

    private static String get(String path) throws Exception {
        return HttpUtil.get(new TaskEntity(URL + path));
    }

    /**
     * Encrypts the password with the key set in startServer, so it works only after that setup.
     * The device fields are fixed values.
     */
    private static String login(String account, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", CryptUtil.encrypt(password));
        params.put("deviceName", "test");
        params.put("deviceMac", "000000000000");
        params.put("gpsLong", 0);
        params.put("gpsLat", 0);
        params.put("deviceSystem", "3");
        return HttpUtil.post(new TaskEntity(URL + "/app/user/login.do", JsonUtils.toJson2(params)));
    }
}
