/*
 * Sends form-encoded POST requests on a new thread and reports to a DataCallback on the main
 * thread. post merges game_id, channel_id and, when a current user exists, uid and token with the
 * caller's parameters. It URL-encodes them as UTF-8, posts to getBaseUrl() plus path, and parses
 * an HTTP 200 body with fastjson into the requested class. The callback sees onStart, then either
 * onSuccess or onFailure, then onFinish.
 */
package com.obmemex.sdklibrary.http.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单POST请求：后台线程执行，主线程回调，应答用fastjson解析
 */
public class HttpClient {

    // 服务器地址：系统属性 ql.sdk.baseUrl
    public static String getBaseUrl() {
        // Read on each call, so setting the property affects later requests; path is appended
        // directly, so a base ending in / plus path "a/b" gives base + "a/b", while a leading / in
        // path would give a double slash.
        return System.getProperty("ql.sdk.baseUrl", "https://sdk.api.example/");
    }

    /**
     * callback must not be null, since it is dereferenced on both threads; context is used here
     * only to look up the current user.
     */
    public static <T> void post(Context context, final String path, Map<String, String> params,
                                final Class<T> type, final DataCallback<T> callback) {
        // Common fields go in first and caller params after, so a caller key such as game_id
        // replaces the common value; HashMap leaves the field order in the body unspecified.
        final Map<String, String> all = new HashMap<>();
        all.put("game_id", GameParams.GAME_ID);
        all.put("channel_id", GameParams.GAME_CHANNEL_ID);
        UserData user = UserDataManager.instance(context).getCurrentUser();
        // uid and token are sent only when UserDataManager has a current user.
        if (user != null) {
            all.put("uid", user.getUid());
            all.put("token", user.getToken());
        }
        if (params != null) {
            all.putAll(params);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // onStart is queued on the main looper before the worker starts, so it runs before any
        // result posted later to the same handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        // One new thread per call, with no pooling and no way to cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if the failure comes before a response; for example, a connect timeout
                // reports status 0.
                int code = 0;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : all.entrySet()) {
                        if (body.length() > 0) body.append('&');
                        // A null value is sent as an empty field, such as uid=; URLEncoder turns a
                        // space into +.
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
                    // Limits of 15000 ms for connecting and for each read.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(body.toString().getBytes("UTF-8"));
                    os.close();
                    code = conn.getResponseCode();
                    // Any status other than 200 takes the failure path with its real code; for
                    // example, 500 gives onFailure(500, null, "HTTP 500", e).
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + code);
                    }
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    is.close();
                    String text = out.toString("UTF-8");
                    // Logs each full response body through SelfLog.e.
                    SelfLog.e("HttpClient", path + " -> " + text);
                    // A 200 body that fastjson cannot parse throws here and ends in onFailure with
                    // status 200.
                    final T response = JSON.parseObject(text, type);
                    // Copied to a final local because code is reassigned and so cannot be captured
                    // by the anonymous Runnable.
                    final int status = code;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Headers are passed as null in both outcomes.
                            callback.onSuccess(status, null, response);
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    SelfLog.e("HttpClient", path + " failed: " + e);
                    final int status = code;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(status, null, e.getMessage(), e);
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
    }
}
