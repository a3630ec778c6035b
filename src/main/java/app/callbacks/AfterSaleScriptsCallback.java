/*
 * Parses the script-list responses for the after-sale screen and feeds them into the activity's
 * shared loading state. Mode 0 handles the recommended-script request and reads usedTemplateIds;
 * every other mode handles the after-sale script request and reads availableTemplateIds. On
 * success both branches store the template ids, append each script string to loadedItems, sync
 * loadedCount, post a TaskRunner to the UI thread and then request the next page, so pages
 * accumulate across calls. On a parse or request failure the loading indicator is hidden and the
 * endpoint is logged.
 */
package app.callbacks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.SetAiAfterSaleInfoActivity;

import app.common.AppUtils;
import app.common.HttpCallback;
import app.common.Logger;
import app.dispatch.TaskRunner;

// 售后话术请求回调
public final class AfterSaleScriptsCallback implements HttpCallback {
    // 选择器
    public final int mode;

    // 活动对象
    public final SetAiAfterSaleInfoActivity activity;

    public AfterSaleScriptsCallback(SetAiAfterSaleInfoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 请求成功
    @Override
    public final void onSuccess(String responseJson) {
        switch (mode) {
            // 推荐话术
            case 0 -> {
                try {
                    // A missing data object, a missing field or a non-string entry throws here or
                    // below and lands in the catch, which hides the loading indicator instead of
                    // leaving it up.
                    JsonObject jsonObj = JsonParser.parseString(responseJson).getAsJsonObject();
                    JsonObject data = jsonObj.getAsJsonObject("data");

                    // 获取 scripts 数组
                    JsonArray scripts = data.getAsJsonArray("scripts");

                    // 获取 usedTemplateIds
                    activity.templateIds = data.get("usedTemplateIds").getAsString();
                    // The ids are persisted before the scripts are read, so they stay saved even
                    // if a later script entry fails to parse.
                    AppUtils.saveTemplateId(activity, "after_sale", activity.platformId, activity.templateIds);

                    // Scripts are appended, not replaced; the list is cleared only when a new
                    // generation starts, so entries added before a failing element remain in the
                    // list.
                    for (JsonElement script : scripts) {
                        // 将单个脚本字符串添加到集合中
                        activity.loadedItems.add(script.getAsString());
                    }
                    // loadedCount follows the list size after the append, e.g. 3 earlier items
                    // plus 5 new ones gives 8, and that value is what the TaskRunner receives.
                    activity.loadedCount = activity.loadedItems.size();
                    activity.runOnUiThread(new TaskRunner(activity.loadedCount, 4, activity));
                    // loadNextPage runs on the thread that delivered the response, while the UI
                    // update has only been queued.
                    activity.loadNextPage();
                } catch (Exception e) {
                    // The array fills the two %s slots of the log format with the endpoint path
                    // and the exception.
                    Object[] objArr = new Object[2];
                    objArr[0] = "/api/c/scheme/listRecommendScript";
                    objArr[1] = e;
                    activity.hideLoading();
                    Logger.error("SetAiAfterSaleInfoActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", objArr));
                }
            }
            // 售后话术
            default -> {
                try {
                    JsonObject jsonObj = JsonParser.parseString(responseJson).getAsJsonObject();
                    JsonObject data = jsonObj.getAsJsonObject("data");

                    // 获取 scripts 数组
                    JsonArray scripts = data.getAsJsonArray("scripts");

                    // 获取 availableTemplateIds
                    activity.templateIds = data.get("availableTemplateIds").getAsString();
                    AppUtils.saveTemplateId(activity, "after_sale", activity.platformId, activity.templateIds);

                    for (JsonElement script : scripts) {
                        // 将单个脚本字符串添加到集合中
                        activity.loadedItems.add(script.getAsString());
                    }
                    activity.loadedCount = activity.loadedItems.size();
                    activity.runOnUiThread(new TaskRunner(activity.loadedCount, 4, activity));
                    activity.loadNextPage();
                } catch (Exception e) {
                    Object[] objArr = new Object[2];
                    objArr[0] = "/api/c/script/aftersale";
                    objArr[1] = e;
                    activity.hideLoading();
                    Logger.error("SetAiAfterSaleInfoActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", objArr));
                }
            }
        }
    }

    // 请求失败
    @Override
    public final void onFailure(int code, String msg) {
        // Both branches hide the loading indicator first and differ only in the endpoint named in
        // the log.
        switch (mode) {
            case 0 -> {
                activity.hideLoading();
                Logger.error("SetAiAfterSaleInfoActivity", "request \"/api/c/scheme/listRecommendScript\" onFailure. code: " + code + ", message: " + msg + ";");
            }
            default -> {
                activity.hideLoading();
                Logger.error("SetAiAfterSaleInfoActivity", "request \"/api/c/script/aftersale\" onFailure. code: " + code + ", message: " + msg + ";");
            }
        }
    }
}
