package unnamed;

import android.os.Handler;

import com.melravex.bicycle.entity.pay.MonthTaskEntity;
import com.melravex.bicycle.entity.record.NewFeelEntity;


/**
 * The month task of one bike (its terminal's number): the month's figures from the server, the
 * ride slider's run up to the month's progress, and sharing the task's picture as a new feel.
 * The handler hears: 100 the month's task (arg1 0, obj the MonthTaskEntity; -1 a failure),
 * 101 a step of the slider (arg1 the value to show), 103 the shared feel (arg1 0 or -1).
 */
public class TaskLoader {
    private static final int TASK = 100;
    private static final int STEP = 101;
    private static final int SHARED = 103;
    /** The slider runs to its value in this many steps, this far apart. */
    private static final int STEPS = 20;
    private static final long STEP_MILLIS = 40;

    private final Handler handler;
    private final String bicycle;
    /** Replies and steps started before the last pause are dropped. */
    private volatile int generation;

    public TaskLoader(Handler handler, String bicycle) {
        this.handler = handler;
        this.bicycle = bicycle;
    }

    /** The bike's task of this month (code 100). */
    public void load(final int code) {
        // Read on the caller's thread before the request starts. A pause in the meantime makes the
        // reply stale.
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MonthTaskEntity task = ServerReplies.object(
                        ServerReplies.url("/app/dev/findMonthTask/" + ServerReplies.encode(bicycle)), MonthTaskEntity.class);
                // A null task, meaning no reply or an unreadable one, is reported as -1 with no
                // obj.
                deliver(startedIn, code, task != null ? 0 : -1, task);
            }
        }).start();
    }

    /** Runs the slider from 0 up to value (of the goal) in even steps, as messages 101. */
    public void updateProgress(int value, int goal) {
        int startedIn = generation;
        for (int i = 1; i <= STEPS; i++) {
            // Integer steps: a value of 50 shows 2, 5, 7, 10 and so on. The last step is always
            // exactly the value.
            final int shown = value * i / STEPS;
            // Step i is due i × 40 ms later, so the whole run takes 800 ms.
            deliverLater(startedIn, STEP, shown, STEP_MILLIS * i);
        }
    }

    /** Uploads the feel's picture, then publishes the feel with it (message 103). */
    public void submit(final NewFeelEntity feel) {
        final int startedIn = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread. A true result is reported as 0.
                deliver(startedIn, SHARED, FeelUploadTask.publish(feel) ? 0 : -1, null);
            }
        }).start();
    }

    /** Stops the slider's run and drops the replies under way. */
    public void pause() {
        generation++;
        // Steps still queued as runnables are stopped by the generation check. removeMessages only
        // drops 101 messages already sent but not yet handled.
        handler.removeMessages(STEP);
    }

    public void release() {
        pause();
    }

    /**
     * Every result goes through the handler, so the generation is compared at delivery time on the
     * handler's thread.
     */
    private void deliver(final int startedIn, final int code, final int result, final Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startedIn == generation) {
                    handler.obtainMessage(code, result, 0, obj).sendToTarget();
                }
            }
        });
    }

    private void deliverLater(final int startedIn, final int code, final int value, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startedIn == generation) {
                    handler.obtainMessage(code, value, 0).sendToTarget();
                }
            }
        }, delay);
    }
}
