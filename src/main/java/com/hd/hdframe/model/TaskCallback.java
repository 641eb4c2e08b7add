package com.hd.hdframe.model;

/**
 * A TaskHandler whose users name the one background hook onExecute, doInBackground or
 * onTaskFinished. Each user overrides one of them; the chain below reaches it.
 */
public interface TaskCallback extends TaskHandler {

    /**
     * Default chain: overriding any one level stops the calls below it unless the override calls
     * on.
     */
    @Override
    default void handleTask(TaskEntity task) {
        onExecute(task);
    }

    default void onExecute(TaskEntity task) {
        doInBackground(task);
    }

    default void doInBackground(TaskEntity task) {
        onTaskFinished(task);
    }

    default void onTaskFinished(TaskEntity task) {
    }
}
