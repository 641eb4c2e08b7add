package com.hd.hdframe.model;

import com.squareup.okhttp.Call;

/**
 * One request and, once it has run, its reply. The tag names the page that gets the reply, the
 * type tells that page which of its requests this is. httpType 1 is a GET, 2 a multipart upload of
 * the items, anything else a POST of the body. A task made with a handler is not sent by the
 * framework: the handler runs on a worker thread and makes its own calls through HttpUtil.
 */
public class TaskEntity {
    private String url;
    private String tag;
    private String type;
    private String body;
    private String[] items;
    /**
     * When set, TaskManager runs this instead of a request and delivers no result.
     */
    private TaskHandler handler;
    /**
     * 0 by default, so a task made without the upload constructor or setHttpType is sent as a
     * POST.
     */
    private int httpType;
    /**
     * HttpUtil clears this and errorContent at the start of each call.
     */
    private String result;
    private String errorContent;
    /**
     * Replaced by each call HttpUtil makes for this task; cancelling stops only the latest one.
     */
    private Call call;

    public TaskEntity() {
    }

    public TaskEntity(String url) {
        this.url = url;
    }

    public TaskEntity(String url, String body) {
        this.url = url;
        this.body = body;
    }

    /**
     * httpType stays 0, so this task is a POST of the body.
     */
    public TaskEntity(String url, String tag, String body, String type) {
        this.url = url;
        this.tag = tag;
        this.body = body;
        this.type = type;
    }

    /**
     * An upload: each item is a local file path or an encoded image, sent as one part.
     */
    public TaskEntity(String tag, String type, String url, String[] items) {
        this.tag = tag;
        this.type = type;
        this.url = url;
        this.items = items;
        this.httpType = 2;
    }

    /**
     * url and httpType stay unset; the handler makes its own requests.
     */
    public TaskEntity(String tag, String type, TaskHandler handler) {
        this.tag = tag;
        this.type = type;
        this.handler = handler;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String[] getItems() {
        return items;
    }

    public TaskHandler getHandler() {
        return handler;
    }

    public int getHttpType() {
        return httpType;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    /** The reply body; null when no reply came, the status code as text when it was not 2xx. */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** What went wrong: the HTTP status line or the transport error's message. */
    public String getErrorContent() {
        return errorContent;
    }

    public void setErrorContent(String errorContent) {
        this.errorContent = errorContent;
    }

    /** The call in flight, so that it can be cancelled. */
    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }
}
