// Stand-in for the SMS SDK's EventHandler: told how each SMS request ended.
package cn.smssdk;

public abstract class EventHandler {

    /** result is -1 when the request succeeded, 0 when it failed (data is then the Throwable). */
    public abstract void afterEvent(int event, int result, Object data);
}
