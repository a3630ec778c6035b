/*
 * Shows the user's phone number and membership status from the account_info preferences, requests
 * the membership package list asynchronously, and lets the user buy the selected package. A pay
 * click checks the agreement box and that a package is selected, shows a loading dialog and starts
 * a MessageTask on a new thread with that package. createOrder posts the order and returns its
 * order number and the aliPayParams orderString. isOrderPaid queries that order's status by the
 * orderNo field, which must already be assigned.
 */
package com.garrato.af_pub.activity;

import app.dispatch.MessageTask;

import app.callbacks.MultiTypeHandler;

import app.util.DispatchWrapper;

import handlers.ActivityHandler;

import androidx.core.view.ViewCompat;

import ui.StatusBarUtils;

import app.callbacks.VipOrder;
import app.callbacks.VipAgreementSpan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.garrato.af_pub.R;

import base.BaseActivity;

import app.common.HttpUtils;
import app.common.Logger;
import app.common.AppUtils;

import app.audio.scripts.AudioResult;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BuyVipActivity extends BaseActivity implements View.OnClickListener {
    public static final int NONE = 0;
    public CommonBtn payButton;
    // 订单编号
    public String orderNo;
    // 套餐列表
    public ArrayList packages;
    // 套餐列表
    public RecyclerView packageList;
    // 协议是否勾选
    public RadioButton agreementCheckbox;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so messages it receives are handled on the UI thread.
     */
    public final ActivityHandler handler = new ActivityHandler(this, Looper.getMainLooper(), 2);

    /**
     * The first package with selected set decides the text: a price of 198 gives "￥198 同意协议并开通".
     * With a null button or list, or no selection, the text is left unchanged.
     */
    public static void refreshPayButton(BuyVipActivity activity) {
        if (activity.payButton != null && activity.packages != null) {
            // 获取当前选中的套餐
            VipOrder selectedPackage = null;
            for (Object order : activity.packages) {
                VipOrder packageOrder = (VipOrder) order;
                if (packageOrder.selected) {
                    selectedPackage = packageOrder;
                    break;
                }
            }

            if (selectedPackage != null) {
                // 更新按钮文本，显示选中套餐的价格
                String buttonText = "￥" + selectedPackage.price + " 同意协议并开通";
                activity.payButton.setText(buttonText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The agreement check comes before the package check; each one shows its own toast and
        // returns before any dialog or thread is started.
        if(id == R.id.payButton) {
            // 检查协议是否已勾选
            if (agreementCheckbox == null || !agreementCheckbox.isChecked()) {
                Toast.makeText(this, "请先阅读并同意《会员开通协议》", Toast.LENGTH_SHORT).show();
                return;
            }

            // 获取当前选中的套餐
            VipOrder selectedPackage = null;
            if (packages != null) {
                for (Object o : packages) {
                    VipOrder pkg = (VipOrder) o;
                    if (pkg.selected) {
                        selectedPackage = pkg;
                        break;
                    }
                }
            }
            if (selectedPackage == null) {
                Toast.makeText(this, "请选择套餐", Toast.LENGTH_SHORT).show();
                return;
            }
            // 先显示加载动画
            AppUtils.showLoadingDialog(this, "创建订单中，请稍候…");

            // The selected package goes to a MessageTask on a fresh thread; the executor field is
            // not used here.
            Thread orderCreateThread = new Thread(
                    new MessageTask(BuyVipActivity.this, 5, selectedPackage));
            orderCreateThread.start();
        }
    }

    /**
     * Blocking call. An unsuccessful request throws with the response body; a missing data,
     * orderNo, aliPayParams or orderString key throws JSONException. Returns [orderNo,
     * orderString].
     */
    public static String[] createOrder(VipOrder selectedPackage) throws Exception {
        JsonObject createOrderParams = new JsonObject();
        // productType 1 is what separates this request from the one in BuyPointsActivity, which
        // sends 2.
        createOrderParams.addProperty("productType", 1);
        createOrderParams.addProperty("packageId", selectedPackage.id);
        createOrderParams.addProperty("payType", 2);
        createOrderParams.addProperty("clientType", 1);
        AudioResult createOrderRequest = HttpUtils.postJson(
                "/api/c/order/create", createOrderParams.toString()
        );

        if(!createOrderRequest.success) {
            // 订单创建失败
            throw new Exception("订单创建失败: " + createOrderRequest.body);
        }

        String createOrderResponseText = createOrderRequest.body;
        // 解析响应数据
        JSONObject orderResponse = new JSONObject(createOrderResponseText);
        Logger.debug("BuyVipActivity", "订单创建结果：" + orderResponse);

        String[] result = new String[2];

        // 获取订单信息中需要的参数
        JSONObject data = orderResponse.getJSONObject("data");
        result[0] = data.getString("orderNo");
        JSONObject aliPayParams = data.getJSONObject("aliPayParams");
        result[1] = aliPayParams.getString("orderString");

        return result;
    }

    // 检查订单是否支付成功
    public final boolean isOrderPaid() {
        // orderNo is concatenated into the status path, so it has to be assigned before this call.
        AudioResult createOrderRequest = HttpUtils.get(
                "/api/c/order/query-status/" + orderNo
        );

        // Request failure yields false, just as an unpaid order does.
        if(!createOrderRequest.success) {
            // 请求失败
            Logger.error("BuyVipActivity",
                    "request \"/api/c/user/info\" onFailure. code: " + createOrderRequest.code
                            + ", message: " + createOrderRequest.body + ";"
            );
            return false;
        }

        String createOrderResponseText = createOrderRequest.body;
        try {
            // 解析响应数据
            JSONObject orderResponse = new JSONObject(createOrderResponseText);
            Logger.debug("BuyVipActivity", "订单状态：" + orderResponse);

            // 获取订单信息中需要的参数
            JSONObject data = orderResponse.getJSONObject("data");
            int payStatus = data.getInt("payStatus");
            int rightsGranted = data.getInt("rightsGranted");
            // Both payStatus and rightsGranted must equal 1; either one alone gives false.
            return payStatus == 1 && rightsGranted == 1;
        } catch (Exception e) {
            // Parse errors and missing keys are logged, and the method then returns false.
            Logger.error("BuyVipActivity",
                    String.format(
                            "\"%s\" 解析响应数据失败. message: %s;",
                            "/api/c/user/info", e
                    )
            );
        }

        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_buy_vip);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new MultiTypeHandler(21));
        StatusBarUtils.applyStatusBar(this);

        // 设置用户手机号
        SharedPreferences accountInfo = getSharedPreferences(
                "account_info", MODE_PRIVATE);
        TextView phoneText = findViewById(R.id.user_phone);
        // A missing phone preference shows as empty text.
        String phoneNumber = accountInfo.getString("user_phone", "");
        phoneText.setText(phoneNumber);

        // 设置会员信息
        TextView vipInfoTextView = findViewById(R.id.vipInfoTextView);
        // 获取会员类型
        int memberType = getSharedPreferences(
                "account_info", MODE_PRIVATE).getInt(
                "account_type", 0);
        // account_type 0 shows the not-yet-member text and 1 shows the expiry date; any other
        // value is only logged, and the text view keeps its layout value.
        switch (memberType) {
            case 0:
                vipInfoTextView.setText("尚未开通会员");
                break;
            case 1:
                // A missing expiry defaults to 0L, which gives a negative day difference, so only
                // the formatted date is shown.
                long expiryDate = getSharedPreferences(
                        "account_info", MODE_PRIVATE).getLong(
                        "member_expire_time", 0L);
                String expireText = "会员到期日 " +
                        AppUtils.formatDateTime(expiryDate, false);
                // 计算从今日到到期日之间距离的天数
                long currentTimeStamp = System.currentTimeMillis();
                // Integer division truncates: an expiry 3.5 days away gives 302,400,000 ms /
                // 86,400,000 = 3, so "（3天后到期）" is appended. An expiry less than a day away, or
                // already past, gives 0 or less and adds nothing.
                long diffDays = (expiryDate - currentTimeStamp) / 1000 / 60 / 60 / 24;
                // The countdown suffix appears only for 1 to 7 whole days remaining.
                if(diffDays > 0 && diffDays <= 7) {
                    expireText += "（" + diffDays + "天后到期）";
                }
                vipInfoTextView.setText(expireText);
                break;
            default:
                Logger.error(
                        "BuyVipActivity",
                        "未知的会员类型：" + memberType
                );
        }

        // 套餐列表横向排列
        packageList = findViewById(R.id.packageList);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        packageList.setLayoutManager(layoutManager);
        int primaryColor = ContextCompat.getColor(this, R.color.primary);

        TextView agreementCheckboxText = findViewById(R.id.agreementCheckboxText);
        SpannableString spannableString = new SpannableString("请阅读并同意《会员开通协议》");

        VipAgreementSpan agreementSpan = new VipAgreementSpan(
                this, primaryColor, 1);

        // Indices 6 to 14 (end exclusive) cover the whole 《会员开通协议》 title, both brackets included,
        // in this 14-character string.
        spannableString.setSpan(agreementSpan, 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementCheckboxText.setText(spannableString);
        // Without LinkMovementMethod the clickable span would not receive taps.
        agreementCheckboxText.setMovementMethod(LinkMovementMethod.getInstance());

        payButton = findViewById(R.id.payButton);
        payButton.setOnClickListener(this);
        // After this the membership package list is requested asynchronously from
        // /api/c/package/list through a DispatchWrapper holding this activity.
        agreementCheckbox = findViewById(R.id.agreementCheckbox);
        // 获取套餐列表
        HttpUtils.getAsync(new DispatchWrapper(24, this), "/api/c/package/list");
    }
}
