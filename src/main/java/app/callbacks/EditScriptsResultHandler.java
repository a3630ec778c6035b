package app.callbacks;

import android.app.Activity;
import android.content.Intent;

import app.common.CompletionCallback;
import com.garrato.af_pub.activity.EditScriptsActivity;

import java.io.Serializable;

/**
 * 按视口尺寸挑选可用的格式，或把编辑结果返回给上一页。
 */
public final class EditScriptsResultHandler implements CompletionCallback {
    /**
     * These fields are Object because each interface method casts them differently. chooseLayout
     * reads activity as LayoutConfig, productName as int[], tag as Point or null, and script as
     * String. onComplete reads activity as EditScriptsActivity and the rest as String. Passing the
     * wrong types throws ClassCastException in the matching method.
     */
    public final Object activity;
    public final Serializable script;
    public final Object productName;
    public final Object tag;

    public EditScriptsResultHandler(Object activity,
                                    Serializable script,
                                    Object productName,
                                    Object tag) {
        this.activity = activity;
        this.script = script;
        this.productName = productName;
        this.tag = tag;
    }

    /**
     * Returns the edited fields and editPosition with RESULT_OK, then closes the page.
     */
    @Override
    public void onComplete() {
        EditScriptsActivity activity = (EditScriptsActivity) this.activity;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("script", ((String) this.script));
        resultIntent.putExtra("productName", ((String) this.productName));
        resultIntent.putExtra("tag", ((String) this.tag));
        resultIntent.putExtra("editPosition", activity.editPosition);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
