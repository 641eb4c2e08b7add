package com.hd.hdframe.base;

import com.hd.hdframe.model.TaskEntity;

/**
 * What sends a task for a helper that is not a fragment (the host activity).
 */
public interface TaskLoader {
    /**
     * Sends the task for a helper that cannot send it itself.
     */
    void load(TaskEntity taskEntity);
}
