package com.hd.hdframe.base;

import com.hd.hdframe.model.TaskEntity;

/**
 * A part of a screen that binds its own views inside a host fragment's view. The page is not a
 * fragment: tasks it sends carry its host's tag, so the host activity routes their results to the
 * host, which hands them on to onTaskResult; results returned to the host go on to onDataReceived.
 */
public abstract class BasePage {
    /**
     * The host fragment's tag; null until the host calls setTaskHandler.
     */
    private String hostTag;

    /**
     * Set by the host fragment with its own tag, before the page sends a task.
     */
    public void setTaskHandler(String hostTag) {
        this.hostTag = hostTag;
    }

    /**
     * The tag a task sent by this page must carry to come back through its host.
     */
    public String getTaskHandler() {
        return hostTag;
    }

    // Binds click listeners and the first data to the page's views.
    public abstract void bindEvents();

    public void onDataReceived(Object obj) {
    }

    public void onTaskResult(String type, TaskEntity taskEntity) {
    }
}
