/*
 * Runs once at process start to set up app-wide services before any screen opens. These are
 * activity lifecycle tracking, a default uncaught-exception handler, and the shared OkHttp client
 * and file logger, which live in static fields of HttpUtils and Logger. It also schedules two
 * recurring log maintenance tasks. On the first launch it reads the bundled preset_plan.json,
 * parses it with a custom adapter for PlanScriptsInfo and adds the resulting plan to the plan
 * holder. Other code reads the HttpUtils and Logger fields, so this setup has to finish first.
 */
package com.garrato.af_pub;

import interceptors.RetryInterceptor;

import app.lifecycle.ForegroundTracker;

import app.callbacks.LogMaintenanceTask;
import app.common.CrashHandler;
import app.common.HttpUtils;
import app.common.AppUtils;
import app.common.Logger;
import app.plans.MultiRoleHolder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ForegroundTracker());

        //初始化错误日志记录工具
        if (CrashHandler.instance == null) {
            // Checking the static instance first keeps one handler per process, and the assignment
            // inside the call stores the handler before it is installed.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance = new CrashHandler());
        }

        //初始化网络请求封装工具
        HttpUtils.appContext = getApplicationContext();
        TimeUnit unit = TimeUnit.SECONDS;
        // Each request is tried up to 3 more times on a network error; 10 s is OkHttp's default.
        HttpUtils.client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3))
                .connectTimeout(10L, unit)
                .readTimeout(10L, unit)
                .writeTimeout(10L, unit)
                .build();

        //初始化日志记录工具
        Logger.appContext = getApplicationContext();
        Logger.consoleEnabled = false;
        Logger.fileEnabled = true;
        Logger.writer.allowCoreThreadTimeOut(true);
        Logger.buffer.append("\n\n\n");
        Logger.info("Logger", "Initializing Logger.");
        // Both tasks use a fixed delay, so each interval counts from the end of the previous run.
        // Kind 5 runs every 5 seconds after a 5-second wait, and kind 6 runs every 24 hours
        // starting 1 hour in.
        if (Logger.fileEnabled) {
            //定时执行日志维护任务
            ScheduledExecutorService scheduler = Logger.scheduler;
            scheduler.scheduleWithFixedDelay(new LogMaintenanceTask(5), 5L, 5L, unit);
            scheduler.scheduleWithFixedDelay(new LogMaintenanceTask(6), 1L, 24L, TimeUnit.HOURS);
        }

        //读取共享偏好文件
        SharedPreferences sharedPreferences = getSharedPreferences("common_settings", MODE_PRIVATE);

        //判断是否为初次启动程序
        if (sharedPreferences.getBoolean("first_time_launch", true)) {
            MultiRoleHolder holder = MultiRoleHolder.getInstance(this);

            //读取计划模板的json文件
            String json = AppUtils.readAssetText(((Context) holder.primary).getAssets(), "preset_plan.json");
            // An empty asset only logs an error. The first-launch flag is still cleared below, so
            // the preset is not tried again on the next launch.
            if (json.isEmpty()) {
                Logger.error("PlanManager", "JSON文件内容为空");
            } else {
                //使用GsonBuilder添加自定义类型适配器，解析配置文件
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter())
                        .create();

                //解析json文件为PlanDetails类型
                PlanDetails details = gson.fromJson(json, PlanDetails.class);

                holder.addPlan(details);
            }
            //设置为非初次启动状态
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("first_time_launch", false);
            editor.apply();
        }
        
    }

}
