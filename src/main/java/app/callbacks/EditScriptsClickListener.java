/*
 * Handles the edit-script screen buttons by mode: 0 starts voice input into the script editor, 1
 * validates and submits the script, and any other value closes the screen. Saving strips the
 * circled numbers ①–⑳, collects the optional product name and tag, and passes the editor and the
 * cleaned text to AppUtils.checkTextInput together with an EditScriptsResultHandler that carries
 * the cleaned values.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garrato.af_pub.activity.EditScriptsActivity;

import app.common.AppUtils;
import app.text.StringUtils;

// 编辑话术页面点击事件监听器
public final class EditScriptsClickListener implements View.OnClickListener {
    // 选择器
    public final int mode;

    // 活动对象
    public final EditScriptsActivity activity;

    public EditScriptsClickListener(EditScriptsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 重载方法
    @Override
    public final void onClick(View v) {
        switch (mode) {
            // 语音输入
            case 0 -> {
                // 调用语音输入
                activity.startVoiceInput(activity.scriptEditor);
            }
            // 保存话术
            case 1 -> {
                // 获取输入内容
                String script = StringUtils.getText(this.activity.scriptEditor);

                // 处理话术中的序号（移除①-⑳）
                String cleanedScript = TextUtils.isEmpty(script)
                        ? ""
                        : script.replaceAll("[①-⑳]", "");

                // 获取商品名称和标签
                String productName = this.activity.showProductName
                        ? this.activity.productNameView.getText().toString().trim()
                        : "";

                // The tag's text is used only when showTag is on and a tag is selected; otherwise
                // an empty string is passed, just as the product name is empty when
                // showProductName is off.
                String tags = this.activity.showTag
                        ? this.activity.currentTag != null ? this.activity.currentTag.text : ""
                        : "";

                // 验证输入
                if (cleanedScript.isEmpty()) {
                    // The check runs on the cleaned text, so a script made only of circled
                    // numbers, e.g. "①②", is rejected the same way as empty input.
                    Toast.makeText(this.activity, "请输入话术", Toast.LENGTH_SHORT).show();
                } else {
                    AppUtils.checkTextInput(
                            this.activity,
                            cleanedScript,
                            this.activity.scriptEditor,
                            new EditScriptsResultHandler(
                                    this.activity,
                                    cleanedScript,
                                    productName,
                                    tags
                            )
                    );
                }
            }
            // 返回
            default -> {
                // 返回上个页面
                activity.finish();
            }
        }
    }
}
