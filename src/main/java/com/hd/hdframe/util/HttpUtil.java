package com.hd.hdframe.util;

import com.hd.hdframe.model.TaskEntity;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLConnection;

/**
 * Blocking HTTP calls over one shared client, whose cookie store keeps the server session between
 * calls. Each call records itself in the task (call, result, errorContent) and returns the result:
 * the reply body, or the status code as text when the status is not 2xx.
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for every call, so the cookie store below is shared by all of them.
     */
    private static final OkHttpClient client = new OkHttpClient();

    static {
        // Accepts every cookie, so the session the server sets is sent with later calls.
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Sends the task as its httpType says: 1 a GET, 2 a multipart upload of its items, otherwise a
     * POST of its body.
     */
    public static String request(TaskEntity task) throws IOException {
        if (task.getHttpType() == 1) {
            return get(task);
        }
        if (task.getHttpType() == 2) {
            return upload(task, task.getUrl(), task.getItems());
        }
        return post(task);
    }

    /**
     * Overwrites the task's url before sending.
     */
    public static String request(TaskEntity task, String url) throws IOException {
        task.setUrl(url);
        return request(task);
    }

    public static String execute(TaskEntity task) throws IOException {
        return request(task);
    }

    public static String get(TaskEntity task) throws IOException {
        return send(task, new Request.Builder().url(task.getUrl()).get().build());
    }

    public static String post(TaskEntity task) throws IOException {
        // A null body is sent as an empty body of JSON type.
        String body = task.getBody() == null ? "" : task.getBody();
        return send(task, new Request.Builder().url(task.getUrl()).post(RequestBody.create(JSON, body)).build());
    }

    public static String post(TaskEntity task, String url, String json) throws IOException {
        task.setUrl(url);
        task.setBody(json);
        return post(task);
    }

    public static String requestJson(TaskEntity task, String url, String json) throws IOException {
        return post(task, url, json);
    }

    /**
     * One part per item, in order: an item naming an existing file is sent as that file, any other
     * item (an encoded image) as text.
     */
    public static String upload(TaskEntity task, String url, String[] items) throws IOException {
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
        // A null items array throws NullPointerException here.
        for (String item : items) {
            File file = new File(item);
            if (file.isFile()) {
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                // guessContentTypeFromName gives null for unknown names; those go as
                // application/octet-stream. For example, "a.jpg" goes as image/jpeg.
                MediaType mediaType = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
                multipart.addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file));
            } else {
                // A text field, also named "file", whose value is the item itself.
                multipart.addFormDataPart("file", item);
            }
        }
        // Replaces the task's url with the one actually sent to.
        task.setUrl(url);
        return send(task, new Request.Builder().url(url).post(multipart.build()).build());
    }

    public static String uploadFiles(TaskEntity task, String url, String[] items) throws IOException {
        return upload(task, url, items);
    }

    /**
     * The body of a GET, left open for the caller to read; null when the status is not 2xx.
     */
    public static ResponseBody download(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
        if (!response.isSuccessful()) {
            // Closed here because no caller receives it; on success the caller must close the
            // body.
            response.body().close();
            return null;
        }
        return response.body();
    }

    private static String send(TaskEntity task, Request request) throws IOException {
        Call call = client.newCall(request);
        // Stored before execute, so a cancel from another thread can stop this call.
        task.setCall(call);
        // Clears what a previous call on the same task left behind.
        task.setResult(null);
        task.setErrorContent(null);
        try {
            Response response = call.execute();
            // Read even for an error status, which also closes the body.
            String body = response.body().string();
            if (response.isSuccessful()) {
                task.setResult(body);
            } else {
                // For a 404, result is "404" and errorContent "404 Not Found".
                task.setResult(String.valueOf(response.code()));
                task.setErrorContent(response.code() + " " + response.message());
            }
            return task.getResult();
        } catch (IOException e) {
            // result stays null; the exception still reaches the caller.
            task.setErrorContent(e.getMessage());
            throw e;
        }
    }
}
