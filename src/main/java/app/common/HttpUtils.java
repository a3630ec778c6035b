package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.action.ActionRunnable;
import app.audio.scripts.AudioResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;

public abstract class HttpUtils {
    /**
     * Lenient parsing accepts loosely formed JSON instead of failing.
     */
    public static final Gson gson = new GsonBuilder().setLenient().create();
    public static E3.w_2 client;
    public static Context appContext;
    public static boolean loggingOut = false;

    /**
     * 统一处理错误并回调
     */
    public static void notifyError(HttpCallback callback, Exception e) {
        String message;
        int code = -1; // 默认错误码
        // A timeout maps to -2 with a fixed message. Other exceptions keep -1 and their own
        // message, which may be null.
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
        // Succeeds only when the JSON code is 200; a 401 also clears the login before failing.
        // Malformed JSON fails with -6, and a missing code field or null body fails with -4.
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

            // On success the callback gets the raw body rather than the parsed object.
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
    public static void enqueue(E3.A_2 request, HttpCallback callback) {
        E3.z_2 call = E3.z_2.c(client, request);
        android.support.v4.media.session.o_2 responseCallback =
                new android.support.v4.media.session.o_2(callback, 14, request);
        // The executed flag is checked and set under the call's lock, so queuing the same call
        // twice throws.
        synchronized (call) {
            if (call.d) {
                throw new IllegalStateException("Already Executed");
            }
            call.d = true;
        }
        H3.k_2 transmitter = call.b;
        transmitter.f = L3.j_2.a.k();
        E3.l_2 dispatcher = call.a.a;
        E3.y_2 asyncCall = new E3.y_2(call, responseCallback);
        // The queue is changed only while holding the dispatcher's lock; asyncCall.c is copied
        // from an existing entry when k finds one.
        synchronized (dispatcher) {
            ((ArrayDeque) dispatcher.c).add(asyncCall);
            E3.y_2 existingCall = dispatcher.k(call.c.a.d);
            if (existingCall != null) {
                asyncCall.c = existingCall.c;
            }
        }
        dispatcher.r();
    }

    /**
     * 同步请求
     */
    public static AudioResult executeSync(E3.A_2 request) {
        // Blocks the calling thread. A non-2xx status returns the raw body with that status, and
        // 401 also logs out. A 2xx body goes through parseResult, which checks the JSON code
        // again.
        try {
            E3.E response = E3.z_2.c(client, request).a();
            E3.G_2 body = response.j;
            if (body == null) return new AudioResult(-1, "Empty response body", false);
            String responseText = body.u();
            int code = response.c;
            if (!(code >= 200 && code < 300)) {
                if (code == 401) logout();
                return new AudioResult(code, responseText, false);
            }
            return parseResult(responseText);
        } catch (IOException e) {
            // SocketTimeoutException is an IOException, so it must be tested inside this catch to
            // get -2 instead of -1.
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
        E3.B_2 body = T1.g.y(E3.s_2.b("application/json; charset=utf-8"), json);
        A1.d_2 builder = new A1.d_2(1);
        // url is appended directly to the host, so it must begin with '/'.
        builder.g("https://api.backend.example".concat(url));
        builder.d("POST", body);
        return executeSync(builder.c());
    }

    /**
     * GET 同步
     */
    public static AudioResult getSync(String url) {
        // Without a client this returns -3 rather than throwing.
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            return new AudioResult(-3, "HttpUtils 未初始化", false);
        }
        A1.d_2 builder = new A1.d_2(1);
        builder.g("https://api.backend.example" + url);
        builder.d("GET", null);
        return executeSync(builder.c());
    }

    /**
     * POST JSON
     */
    public static void postJson(String url, String json, HttpCallback callback) {
        T1.g body = T1.g.y(E3.s_2.b("application/json; charset=utf-8"), json);
        postBody(url, body, callback);
    }

    /**
     * Failures before sending are reported through the callback with -3 rather than thrown.
     */
    public static void postBody(String url, T1.g body, HttpCallback callback) {
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            callback.onFailure(-3, "HttpUtils 未初始化");
            return;
        }
        A1.d_2 builder = new A1.d_2(1);
        builder.g("https://api.backend.example".concat(url));
        builder.d("POST", body);
        enqueue(builder.c(), callback);
    }

    /**
     * GET
     */
    public static void get(HttpCallback callback, String url) {
        if (client == null) {
            Logger.error("HttpUtils", "HttpUtils 未初始化");
            callback.onFailure(-3, "HttpUtils 未初始化");
            return;
        }
        A1.d_2 builder = new A1.d_2(1);
        builder.g("https://api.backend.example".concat(url));
        builder.d("GET", null);
        enqueue(builder.c(), callback);
    }

    /**
     * 上传文件
     */
    public static void uploadFile(String url, File file, HttpCallback callback) {
        // A missing file fails with -6, the same code that parseResponse uses for bad JSON.
        if (!file.exists()) {
            callback.onFailure(-6, "File does not exist!");
            return;
        }

        E3.s_2 fileType = E3.s_2.b("application/octet-stream");
        E3.C_2 fileBody = new E3.C_2(fileType, file);
        // A random UUID is used as the multipart boundary.
        String boundary = UUID.randomUUID().toString();
        E3.s_2 defaultType = E3.u_2.e;
        ArrayList parts = new ArrayList<>();
        O3.h boundaryBytes = O3.h.c(boundary);
        E3.s_2 type = E3.u_2.e;
        if (type == null) {
            throw new NullPointerException("type == null");
        }
        if (!type.b.equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + type);
        }
        // The single part is named "file" and carries the file's own name.
        parts.add(E3.t_2.a("file", file.getName(), fileBody));
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        postBody(url, new E3.u_2(boundaryBytes, type, parts), callback);
    }

    /**
     * Skipped while loggingOut is set. Clears the token and the stored account info, then posts
     * ActionRunnable(3) to the main thread so that callers on worker threads can use it.
     */
    public static void logout() {
        if (!loggingOut) {
            SharedPreferences prefs = appContext.getSharedPreferences("account_info", Context.MODE_PRIVATE);
            prefs.edit().remove("token").apply();
            AppUtils.clearAccountInfo(appContext);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new ActionRunnable(3));
        }
    }

    /**
     * Only JsonParseException is mapped to -6 here. A missing code field or null input throws to
     * the caller, and executeSync reports that as -5.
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
            // On success the message slot carries the whole raw body.
            return new AudioResult(200, jsonData, true);
        } catch (JsonParseException e) {
            return new AudioResult(-6, "JSON解析错误", false);
        }
    }
}
