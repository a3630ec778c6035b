/*
 * Holds the state a core service works with: a Context, a service object and, in one case, a
 * single-thread scheduler. The Context constructor leaves service and scheduler null. The
 * CoreService constructor uses the service itself as the Context, stores the callback as service
 * and creates the scheduler.
 */
package app.common;

import android.content.Context;

import app.media.seek.DispatchingCallback;

import com.garrato.af_pub.core.CoreService;

import java.util.concurrent.Executors;

public final class CoreHolder {
    public final Context context;
    public Object scheduler;
    public long lastTime;
    public int retryCount;
    public Object holder;
    public Object service;
    public boolean started = false;

    public CoreHolder(Context context) {
        this.context = context;
        Object core = null; // the payment SDK's context holder is not served
        this.service = core;
    }

    public CoreHolder(CoreService coreService, DispatchingCallback callback) {
        this.context = coreService; // 使用 CoreService 的 Context
        this.service = callback;

        // 初始化调度器
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }
}
