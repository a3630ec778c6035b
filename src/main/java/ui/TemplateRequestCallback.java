package ui;

import android.text.TextUtils;

import com.garrato.af_pub.activity.QuickCreatePlanActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.utils.ProductTemplateManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import app.common.AppUtils;
import app.common.HttpCallback;
import app.common.HttpUtils;
import app.platform.PlatformNames;

/**
 * One step of the quick-create script generation; step is the type of the script block it fills
 * (1 transition, 2 product description, 3 promotion, 4 after-sale). Each answer fills its block of
 * the new plan, adds its share of the progress (20, 40, 20, 20) and sends the next step. The
 * after-sale step runs only when an after-sale policy or validity period was entered; after the
 * last step the plan creation is finished. Any failure ends the task so the user can submit again.
 */
public final class TemplateRequestCallback implements HttpCallback {
    /** Scripts asked for per step. */
    public static final int COUNT = 3;

    public final QuickCreatePlanActivity activity;
    public final ProductTemplateManager.ProductTemplate product;
    public final int step;

    public TemplateRequestCallback(QuickCreatePlanActivity activity, ProductTemplateManager.ProductTemplate product, int step) {
        this.activity = activity;
        this.product = product;
        this.step = step;
    }

    /** The api of this step, for the logs. */
    private String apiName() {
        switch (step) {
            case 1:
            case 2:
                return "/api/c/script/expand";
            case 3:
                return "/api/c/scheme/listRecommendScript";
            default:
                return PlatformNames.GROUP_B.contains(activity.currentType) ? "/api/c/scheme/listRecommendScript" : "/api/c/script/aftersale";
        }
    }

    @Override
    public void onSuccess(String responseBody) {
        String type = activity.currentType;
        try {
            JsonObject data = JsonParser.parseString(responseBody).getAsJsonObject().getAsJsonObject("data");
            ArrayList scripts = QuickCreatePlanActivity.parseScriptList(activity, data);
            switch (step) {
                case 1:
                    AppUtils.saveTemplateId(activity, "transition", type, data.get("usedTemplateIds").getAsString());
                    activity.applyScripts(BasicScripts.PREDEFINED_SCRIPT_TYPE_TRANSITION, scripts);
                    activity.updateProgress(20);
                    break;
                case 2: {
                    AppUtils.saveTemplateId(activity, "product_desc", type, data.get("usedTemplateIds").getAsString());
                    // Product description rows have four fields: text, empty, product name, empty.
                    BasicScripts block = activity.currentPlan.getScriptsInfo()
                            .getScriptsBlockByType(BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC);
                    if (block != null) {
                        String[][] rows = new String[scripts.size()][];
                        for (int i = 0; i < scripts.size(); i++) {
                            rows[i] = new String[]{(String) scripts.get(i), "", product.productName, ""};
                        }
                        block.appendScripts(rows);
                        activity.planManager.updatePlan(activity.currentPlan);
                    }
                    activity.updateProgress(40);
                    break;
                }
                case 3:
                    AppUtils.saveTemplateId(activity, "promotion", type, data.get("usedTemplateIds").getAsString());
                    activity.applyScripts(BasicScripts.PREDEFINED_SCRIPT_TYPE_PROMOTION, scripts);
                    activity.updateProgress(20);
                    break;
                default: {
                    // The policy api answers with availableTemplateIds, the validity one with
                    // usedTemplateIds.
                    String idsKey = data.has("availableTemplateIds") ? "availableTemplateIds" : "usedTemplateIds";
                    AppUtils.saveTemplateId(activity, "after_sale", type, data.get(idsKey).getAsString());
                    activity.applyScripts(BasicScripts.PREDEFINED_SCRIPT_TYPE_AFTER_SALE, scripts);
                    activity.updateProgress(20);
                    break;
                }
            }
        } catch (Exception e) {
            QuickCreatePlanActivity.handleParseError(activity, apiName(), e);
            return;
        }
        sendNext();
    }

    @Override
    public void onFailure(int code, String message) {
        QuickCreatePlanActivity.handleRequestFailure(activity, apiName(), code, message);
    }

    /** Sends the step after this one, or finishes the plan creation after the last. */
    private void sendNext() {
        String type = activity.currentType;
        int categoryId = PlatformNames.GROUP_B.contains(type) ? 120 : 121;
        switch (step) {
            case 1: {
                activity.showProgressMessage("正在生成商品讲解话术…");
                JsonObject productInfo = new JsonObject();
                productInfo.addProperty("商品名称", product.productName);
                productInfo.addProperty("商品描述", product.productDesc);
                // Price keys follow the live type: daily and live price for after-sale types,
                // original and current price for validity types.
                if (PlatformNames.GROUP_B.contains(type)) {
                    productInfo.addProperty("原价", price(product.origPrice));
                    productInfo.addProperty("现价", price(product.curPrice));
                } else {
                    productInfo.addProperty("日常价", price(product.origPrice));
                    productInfo.addProperty("直播价", price(product.curPrice));
                }
                JsonObject json = new JsonObject();
                json.addProperty("categoryId", categoryId);
                json.addProperty("scriptType", 2);
                json.add("productInfo", productInfo);
                json.addProperty("usedTemplateIds", AppUtils.getUsedTemplateIds(activity, "product_desc", type));
                json.addProperty("count", COUNT);
                HttpUtils.postJson("/api/c/script/expand", json.toString(), next(2));
                break;
            }
            case 2: {
                activity.showProgressMessage("正在生成优惠促销话术…");
                String url = String.format("%s/%d/3?availableTemplateIds=%s&count=%d", "/api/c/scheme/listRecommendScript",
                        categoryId, AppUtils.getUsedTemplateIds(activity, "promotion", type), COUNT);
                HttpUtils.postJson(url, "", next(3));
                break;
            }
            case 3: {
                if (!activity.hasExtraInput) {
                    QuickCreatePlanActivity.finishPlanCreation(activity);
                    break;
                }
                activity.showProgressMessage("正在生成售后话术…");
                String usedIds = AppUtils.getUsedTemplateIds(activity, "after_sale", type);
                if (PlatformNames.GROUP_B.contains(type)) {
                    String reservation = activity.reservationYesButton.isChecked() ? "1" : "2";
                    String url = String.format("%s/120/4?appointmentStatus=%s&validityPeriod=%s&availableTemplateIds=%s&count=%d",
                            "/api/c/scheme/listRecommendScript", reservation,
                            QuickCreatePlanActivity.getTextString(activity.validityDayEdit), usedIds, COUNT);
                    HttpUtils.postJson(url, "", next(4));
                } else {
                    JsonObject json = new JsonObject();
                    json.addProperty("categoryId", 121);
                    json.addProperty("scriptType", 4);
                    json.addProperty("availableTemplateIds", usedIds);
                    json.addProperty("policy", QuickCreatePlanActivity.getTextString(activity.afterSaleEdit).trim());
                    json.addProperty("count", COUNT);
                    HttpUtils.postJson("/api/c/script/aftersale", json.toString(), next(4));
                }
                break;
            }
            default:
                QuickCreatePlanActivity.finishPlanCreation(activity);
                break;
        }
    }

    private TemplateRequestCallback next(int nextStep) {
        return new TemplateRequestCallback(activity, product, nextStep);
    }

    private static String price(String value) {
        return TextUtils.isEmpty(value) ? "" : AppUtils.formatPriceChinese(value);
    }
}
