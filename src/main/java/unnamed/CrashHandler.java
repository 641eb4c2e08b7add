package unnamed;

import android.content.Context;

import com.melravex.bicycle.util.CrashReporter;

/**
 * The older version's handler of an uncaught exception: logs it, then leaves it to the handler
 * that was in place before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context app) {
        // The handler is captured at construction, so this must be made before it is installed;
        // otherwise it would hand exceptions back to itself.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        CrashReporter.report(e);
        // With no earlier handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
