package com.hd.hdframe.model;

import android.os.Handler;
import android.os.Looper;

import com.hd.hdframe.base.BaseFragmentActivity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks off the main thread. A request task is sent through HttpUtil and handed, finished,
 * to the activity's onTaskResult on the main thread; a handler task only runs its handler.
 * execute runs tasks side by side, submit queues them to run one after another. A cancelled task
 * is never delivered.
 */
public class TaskManager {
    /**
     * Created on first use, under the class lock in getInstance.
     */
    private static TaskManager instance;

    private final ExecutorService pool = Executors.newCachedThreadPool(new WorkerFactory());
    private final ExecutorService queue = Executors.newSingleThreadExecutor(new WorkerFactory());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Identity keys, so two tasks with equal fields are tracked apart. A task still here may be
     * delivered; removal stops delivery.
     */
    private final Map<TaskEntity, Future<?>> live = new IdentityHashMap<>();
    /**
     * Null until init; results are dropped while it is null.
     */
    private BaseFragmentActivity activity;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * A later call replaces the earlier activity; results go only to the latest.
     */
    public void init(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void execute(TaskEntity task) {
        start(task, pool);
    }

    /**
     * The queue has one thread, so submitted tasks run one at a time, in submission order.
     */
    public void submit(TaskEntity task) {
        start(task, queue);
    }

    /**
     * Replaces the live tasks of the same tag and type by this one.
     */
    public void update(TaskEntity task) {
        // Iterates a copy, since cancel removes entries from live.
        for (TaskEntity old : liveTasks()) {
            if (same(old.getTag(), task.getTag()) && same(old.getType(), task.getType())) {
                cancel(old);
            }
        }
        // Goes to the pool, not the queue, even if the old task was submitted.
        execute(task);
    }

    public void cancel(String tag) {
        for (TaskEntity task : liveTasks()) {
            if (same(task.getTag(), tag)) {
                cancel(task);
            }
        }
    }

    public void cancelAll() {
        for (TaskEntity task : liveTasks()) {
            cancel(task);
        }
    }

    /**
     * Forgets the live tasks, so that none of them is delivered.
     */
    public void clear() {
        // Running tasks go on and their calls are not cancelled; their results are dropped because
        // forget finds nothing.
        synchronized (live) {
            live.clear();
        }
    }

    private void start(final TaskEntity task, ExecutorService executor) {
        FutureTask<Void> future = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        }, null);
        // Tracked before it can run, so that a fast task finds itself when it ends.
        synchronized (live) {
            live.put(task, future);
        }
        executor.execute(future);
    }

    private void runTask(final TaskEntity task) {
        if (task.getHandler() != null) {
            try {
                task.getHandler().handleTask(task);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // Handler tasks are only forgotten; nothing is posted to the activity.
            forget(task);
            return;
        }
        try {
            HttpUtil.request(task);
        } catch (Exception e) {
            // A failed request is still delivered, with a null result and the error's message.
            task.setResult(null);
            task.setErrorContent(e.getMessage());
        }
        // Delivery and the live check run on the main thread, where cancels from the screens also
        // happen.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Still live means not cancelled meanwhile.
                if (forget(task) && activity != null) {
                    activity.onTaskResult(task);
                }
            }
        });
    }

    private void cancel(TaskEntity task) {
        Future<?> future;
        synchronized (live) {
            future = live.remove(task);
        }
        if (future != null) {
            // false: a running task is not interrupted. Removal from live stops delivery;
            // cancelling the call stops the network wait.
            future.cancel(false);
        }
        if (task.getCall() != null) {
            task.getCall().cancel();
        }
    }

    private boolean forget(TaskEntity task) {
        synchronized (live) {
            return live.remove(task) != null;
        }
    }

    private ArrayList<TaskEntity> liveTasks() {
        synchronized (live) {
            return new ArrayList<>(live.keySet());
        }
    }

    /**
     * Null-safe equality: a null tag or type matches only null.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static class WorkerFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "task-worker");
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
