package com.garrato.af_pub.activity;

import app.callbacks.MultiTypeHandler;

import app.util.DispatchWrapper;

import androidx.core.view.ViewCompat;
import app.text.StringUtils;

import app.callbacks.PopupDismissListener;
import app.callbacks.ActionClickListener;
import app.callbacks.VoiceInputActivityBase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;

import app.common.HttpUtils;
import app.common.Logger;

import listeners.TipsClickListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Feedback screen: submit sends the text and a contact to the server; the help button shows a QR
 * image from assets in a full-screen popup.
 */
public class FeedbackActivity extends VoiceInputActivityBase implements View.OnClickListener {
    public EditText contentEdit, contactEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new MultiTypeHandler(28));
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
        contentEdit = findViewById(R.id.edit_feedback);
        contactEdit = findViewById(R.id.edit_contact);
        TextView insTipsText = findViewById(R.id.tv_ins_tips);
        insTipsText.setOnClickListener(new TipsClickListener(5, this));
        findViewById(R.id.tv_add_tips).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Pixel rows trimmed from the top of the QR asset before it is shown.
        final int MULTIPLE = 140;
        int viewId = view.getId();
        if (viewId == R.id.btn_feedback_submit) {
            String content = StringUtils.getText(contentEdit);
            String contact = StringUtils.getText(contactEdit);

            // Both fields are required and each check returns first, so an empty field never
            // triggers a request.
            if (content.isEmpty()) {
                Toast.makeText(FeedbackActivity.this, "请输入您要反馈的问题", Toast.LENGTH_SHORT).show();
                return;
            }

            if (contact.isEmpty()) {
                Toast.makeText(FeedbackActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
                return;
            }

            JsonObject json = new JsonObject();
            json.addProperty("content", content);
            json.addProperty("contact", contact);
            HttpUtils.postJson("/api/c/feedback", json.toString(), new DispatchWrapper(25, this));
        } else if (viewId == R.id.btn_help) {
            // 初始化PopupWindow
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.qr_code_fullscreen, null);
            ImageView qrImageView = popupView.findViewById(R.id.qr_code_image);
            Bitmap qrcodeBmp = null;
            InputStream isr = null;
            try {
                // 获取assets文件夹中的二维码图片
                isr = getAssets().open("service_code.jpg");
                qrcodeBmp = BitmapFactory.decodeStream(isr);
            } catch (IOException e) {
                Logger.errorWithThrowable("Utils", "Loading image form asset failed.", e);
            } finally {
                // The stream is closed whether decoding worked or not; a close failure is only
                // logged and keeps any bitmap already decoded.
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        Logger.errorWithThrowable("Utils", "Closing image file stream form asset failed.", e);
                    }
                }
            }

            // Null covers both a failed open and an image decodeStream could not read.
            if (qrcodeBmp == null) {
                Toast.makeText(this, "获取客服二维码失败！", Toast.LENGTH_SHORT).show();
                return;
            }

            // 强制以宽度为基准，高度自动计算
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            // Worked example: a 1080 px wide screen gives an 864 px image width.
            int imageWidth = (int) (screenWidth * 0.8);

            ViewGroup.LayoutParams layoutParams = qrImageView.getLayoutParams();
            layoutParams.width = imageWidth;
            qrImageView.setLayoutParams(layoutParams);

            // Drops the top 140 rows, so a 1000-row asset shows 860 rows. The asset must be taller
            // than 140 rows or createBitmap throws.
            qrImageView.setImageBitmap(Bitmap.createBitmap(qrcodeBmp, 0, MULTIPLE, qrcodeBmp.getWidth(), qrcodeBmp.getHeight() - MULTIPLE));
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));  // 设置背景透明
            popupView.setOnClickListener(new PopupDismissListener(popupWindow, 1));  // 点击空白处关闭弹窗

            // 将当前 Bitmap 传递给 View.OnClickListener
            Bitmap finalQrcodeBmp = qrcodeBmp;

            TextView saveToAlbumButton = popupView.findViewById(R.id.btn_save);
            saveToAlbumButton.setText("保存至相册");
            // The uncropped bitmap goes to the save action, so the saved image keeps the 140 rows
            // the preview hides.
            saveToAlbumButton.setOnClickListener(new ActionClickListener(this, finalQrcodeBmp, popupWindow,7));

            popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    public static final int DEFAULT_FLAGS = 0;
}
