package com.hd.hdframe.model;

/**
 * Work of a task that runs on a worker thread instead of a plain request.
 */
public interface TaskHandler {
    /**
     * Runs on a worker thread; TaskManager logs what it throws and goes on.
     */
    void handleTask(TaskEntity task);
}
