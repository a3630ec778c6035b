/*
 * Static HTTP helpers over one shared OkHttpClient, in two styles. Asynchronous calls (postJson
 * with a callback, postBody, postMultipart, getAsync, uploadFile) go through enqueue and
 * parseResponse and end in an HttpCallback. Synchronous calls (get, postJson, post) go through
 * executeSync and parseResult and return an AudioResult. Each helper builds its request with
 * newRequest, so client and appContext must be assigned before the first call. Both paths treat a
 * JSON "code" of 200 as success and call logout on 401. Local failures use negative codes: -1
 * other errors or an empty body, -2 timeout, -3 not initialised, -4 and -5 unexpected exceptions,
 * -6 bad JSON or a missing file.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.audio.scripts.AudioResult;
import app.callbacks.LogMaintenanceTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpUtils {
    /**
     * Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names or single
     * quotes, instead of throwing JsonParseException.
     */
    public static final Gson gson = new GsonBuilder().setLenient().create();
    public static OkHttpClient client;
    public static Context appContext;
    /**
     * The backend's base URL. Paths are appended to it directly, so they begin with '/'. Tests and
     * the start point it at the local stand-in.
     */
    public static String baseUrl = "https://api.backend.example";
    public static boolean loggingOut = false;

    /**
     * 统一处理错误并回调
     */
    public static void notifyError(HttpCallback callback, Exception e) {
        String message;
        int code = -1; // 默认错误码
        // Timeouts get their own code, -2, and a fixed network message. Any other exception uses
        // -1 with its own message, which may be null.
        if (e instanceof SocketTimeoutException) {
            code = -2;
            message = "请求超时，请检查网络连接";
        } else {
            message = e.getMessage();
        }
        Logger.errorWithThrowable("HttpUtils", "请求失败: " + code + " - " + message, e);
        callback.onFailure(code, message);
    }

    /**
     * 解析响应数据
     */
    public static void parseResponse(HttpCallback callback, String jsonData) {
        // Only the JSON "code" field decides success here, not the HTTP status. A 500 reply whose
        // body holds code 200 still reaches onSuccess, and the whole body is passed on unparsed.
        try {
            JsonObject json = gson.fromJson(jsonData, JsonObject.class); // 解析一次 JSON
            // 获取 code 和 msg
            int errorCode = json.get("code").getAsInt();
            if (errorCode != 200) {
                if (errorCode == 401) {
                    logout();
                    callback.onFailure(401, "登录已经过期，请重新登录。");
                } else {
                    String message = json.has("msg") ? json.get("msg").getAsString() : "未知错误";
                    callback.onFailure(errorCode, message);
                }
                return;
            }

            callback.onSuccess(jsonData);
        } catch (JsonParseException e) {
            String message = "数据格式错误：" + jsonData;
            Logger.errorWithThrowable("HttpUtils", message, e);
            callback.onFailure(-6, message);
        } catch (Exception e) {
            Logger.errorWithThrowable("HttpUtils", "处理响应异常", e);
            callback.onFailure(-4, "处理响应异常: " + e.getMessage());
        }
    }

    /**
     * 异步执行请求，结果交给回调
     */
    public static void enqueue(Request request, final HttpCallback callback) {
        // OkHttp runs both callbacks on its own dispatcher threads, so HttpCallback
        // implementations are called off the main thread and must switch threads themselves before
        // touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    parseResponse(callback, body.string());
                }
            }
        });
    }

    /**
     * A request to baseUrl + url that carries the login token (or, before login, the temporary
     * token) in the Authorization header.
     */
    public static Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(baseUrl + url);
        SharedPreferences prefs = appContext.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        // The login token wins. temp_token is used only while token is empty; with neither stored,
        // the request goes out without an Authorization header.
        String token = prefs.getString("token", "");
        if (token.isEmpty()) token = prefs.getString("temp_token", "");
        if (!token.isEmpty()) builder.header("Authorization", "Bearer " + token);
        return builder;
    }

    /**
     * 同步请求
     */
    public static AudioResult executeSync(Request request) {
        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null) return new AudioResult(-1, "Empty response body", false);
            String responseText = body.string();
            int code = response.code();
            // Unlike parseResponse, this path checks the HTTP status first. A non-2xx reply
            // returns its status, with the raw body text as the message, without reading the JSON;
            // only a 401 status also logs out.
            if (!(code >= 200 && code < 300)) {
                if (code == 401) logout();
                return new AudioResult(code, responseText, false);
            }
            // A 2xx reply is then judged by its JSON "code", so HTTP 200 carrying {"code":401}
            // still logs out and returns 401.
            return parseResult(responseText);
        } catch (IOException e) {
            if (e instanceof SocketTimeoutException) {
                return new AudioResult(-2, "请求超时，请检查网络连接", false);
            }
            return new AudioResult(-1, e.getMessage(), false);
        } catch (Exception e) {
            Logger.errorWithThrowable("HttpUtils", "请求异常", e);
            return new AudioResult(-5, "请求异常: " + e.getMessage(), false);
        }
    }

    /**
     * POST JSON 同步
     */
    public static AudioResult postJsonSync(String url, String json) {
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        return executeSync(newRequest(url).post(body).build());
    }

    /**
     * POST JSON 同步 (the form that the order and rewrite callers use)
     */
    public static AudioResult postJson(String url, String json) {
        return postJsonSync(url, json);
    }

    /**
     * Same as postJson(url, json): both forward unchanged to postJsonSync.
     */
    public static AudioResult post(String url, String json) {
        return postJsonSync(url, json);
    }

    /**
     * GET 同步
     */
    public static AudioResult get(String url) {
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            return new AudioResult(-3, "HttpUtils 未初始化", false);
        }
        return executeSync(newRequest(url).get().build());
    }

    /**
     * POST JSON
     */
    public static void postJson(String url, String json, HttpCallback callback) {
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        postBody(url, body, callback);
    }

    public static void postBody(String url, RequestBody body, HttpCallback callback) {
        // This client check covers every asynchronous POST, because postJson, postMultipart and
        // uploadFile all end here.
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            callback.onFailure(-3, "HttpUtils 未初始化");
            return;
        }
        enqueue(newRequest(url).post(body).build(), callback);
    }

    /**
     * POST a multipart body built by the caller
     */
    public static void postMultipart(String url, RequestBody body, HttpCallback callback) {
        postBody(url, body, callback);
    }

    /**
     * GET
     */
    public static void getAsync(HttpCallback callback, String url) {
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            callback.onFailure(-3, "HttpUtils 未初始化");
            return;
        }
        enqueue(newRequest(url).get().build(), callback);
    }

    /**
     * 上传文件
     */
    public static void uploadFile(String url, File file, HttpCallback callback) {
        // A missing file fails with -6, the code also used for unparseable JSON, before any
        // request is built.
        if (!file.exists()) {
            callback.onFailure(-6, "File does not exist!");
            return;
        }

        RequestBody fileBody = RequestBody.create(MediaType.get("application/octet-stream"), file);
        // The single part is named "file" and carries the file's own name; the builder picks a
        // random boundary.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody).build();
        postBody(url, body, callback);
    }

    /**
     * Skipped while loggingOut is set. Clears the token and the stored account info, then posts
     * LogMaintenanceTask(3) to the main thread so that callers on worker threads can use it.
     */
    public static void logout() {
        if (!loggingOut) {
            SharedPreferences prefs = appContext.getSharedPreferences("account_info", Context.MODE_PRIVATE);
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once. The next newRequest therefore already sees no token and falls back to
            // temp_token.
            prefs.edit().remove("token").apply();
            AppUtils.clearAccountInfo(appContext);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new LogMaintenanceTask(3));
        }
    }

    /**
     * Synchronous counterpart of parseResponse. Code 200 returns success with the whole JSON text
     * as the message. Any other code returns that code with "msg" or a default message; on 401 the
     * message becomes the expiry text, after logout.
     */
    public static AudioResult parseResult(String jsonData) {
        try {
            JsonObject json = gson.fromJson(jsonData, JsonObject.class); // 解析一次 JSON
            // 获取 code 和 msg
            int errorCode = json.get("code").getAsInt();
            String message = json.has("msg") ? json.get("msg").getAsString() : "未知错误";
            if (errorCode != 200) {
                if (errorCode == 401) {
                    logout();
                    message = "登录已经过期，请重新登录。";
                }
                return new AudioResult(errorCode, message, false);
            }
            return new AudioResult(200, jsonData, true);
        } catch (JsonParseException e) {
            return new AudioResult(-6, "JSON解析错误", false);
        }
    }
}
