// Stand-in for the SMS verification SDK: no SMS is sent; a verification code of random digits is
// made on this machine for the phone and kept for a test to read (sentCode), and the registered
// handlers are told the outcome.
package cn.smssdk;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final int CODE_DIGITS = 4;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static volatile boolean initialized;

    public static void initSDK(Context context, String appKey, String appSecret) {
        initialized = true;
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Makes and keeps a new code for the phone, then tells the handlers on the calling thread. */
    public static void getVerificationCode(String zone, String phone) {
        if (!initialized) {
            dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalStateException("SMSSDK.initSDK was not called"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("phone is empty"));
            return;
        }
        // Unlike the real SDK, no SMS goes out and the zone is ignored, so a code is kept per
        // phone alone.
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_DIGITS; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(phone, code.toString());
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** For tests: the last code made for the phone, or null. */
    public static String sentCode(String phone) {
        return codes.get(phone);
    }

    private static void dispatch(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
