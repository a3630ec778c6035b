package app.scripts;

import app.callbacks.ScriptViewHolder;
import app.callbacks.ScriptListAdapter;
import app.callbacks.IndexCallback;

import app.adapters.ItemViewHolder;
import app.adapters.CommonAiScriptsAdapter;

import app.common.AudioListener;

import app.sync.DeferredAction;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MultiTaskHandler implements AudioListener, IndexCallback {
    public final int kind;
    public Object target;
    public Object holder;


    public MultiTaskHandler(final int kind) {
        this.kind = kind;
    }

    public MultiTaskHandler(final Object target, final int kind, final Object holder) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
    }

    public MultiTaskHandler(final Object holder, final Object target, final int kind, final boolean flag) {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
    }

    public MultiTaskHandler(final Activity target) {
        this.kind = 13;
        this.target = target;
    }

    public MultiTaskHandler(final Runnable runnable) {
        this.kind = 1;
        this.holder = new CopyOnWriteArrayList<>();
        new HashMap<>();
        this.target = runnable;
    }

    public MultiTaskHandler(final Animation animation) {
        this.kind = 7;
        this.target = animation;
        this.holder = null;
    }

    public MultiTaskHandler(final Animator animator) {
        this.kind = 7;
        this.target = null;
        this.holder = animator;
    }

    private final void ignore(final String s) {}

    @Override
    public void onError() {
        switch (this.kind) {
            case 4:
                Toast.makeText((EditScriptsActivity) ((ScriptListAdapter) this.holder).activity,
                        "AI\u8bed\u97f3\u751f\u6210\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002", 0).show();
                return;
            default:
                Toast.makeText(((CommonAiScriptsAdapter) this.holder).context,
                        "AI\u8bed\u97f3\u751f\u6210\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002", 0).show();
                return;
        }
    }

    public void clear() {
        final int[] data = (int[]) this.target;
        if (data != null) {
            Arrays.fill(data, -1);
        }
        this.holder = null;
    }

    public void ensureCapacity(final int index) {
        final int[] data = (int[]) this.target;
        if (data == null) {
            final int[] created = new int[Math.max(index, 10) + 1];
            this.target = created;
            Arrays.fill(created, -1);
        } else if (index >= data.length) {
            int length;
            for (length = data.length; length <= index; length *= 2) {
                // double until the index fits
            }
            System.arraycopy(data, 0, this.target = new int[length], 0, data.length);
            final int[] grown = (int[]) this.target;
            Arrays.fill(grown, data.length, grown.length, -1);
        }
    }

    @Override
    public void onCancelled(final int index) {
        switch (this.kind) {
            case 4: {
                final ScriptListAdapter adapter = (ScriptListAdapter) this.holder;
                final Drawable drawable = ContextCompat.getDrawable((EditScriptsActivity) adapter.activity, 2131165488);
                final ScriptViewHolder viewHolder = (ScriptViewHolder) this.target;
                viewHolder.editView.setTextColor(ContextCompat.getColor((EditScriptsActivity) adapter.activity, 2131034855));
                viewHolder.editView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.editView.setText("");
                final EditScriptsActivity activity = (EditScriptsActivity) adapter.activity;
                if (activity.selectedIndex == index) {
                    activity.selectedIndex = -1;
                }
                return;
            }
            default: {
                final CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.holder;
                final Drawable drawable = ContextCompat.getDrawable(adapter.context, 2131165488);
                final ItemViewHolder viewHolder = (ItemViewHolder) this.target;
                viewHolder.voiceText.setTextColor(ContextCompat.getColor(adapter.context, 2131034855));
                viewHolder.voiceText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.voiceText.setText("");
                if (adapter.selectedPosition == index) {
                    adapter.selectedPosition = -1;
                }
                return;
            }
        }
    }

    public void dismissOverlay() {
        final Activity activity = (Activity) this.target;
        if (activity == null) {
            return;
        }
        final View overlay = (FrameLayout) this.holder;
        if (overlay == null) {
            return;
        }
        this.holder = null;
        final ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        if (viewGroup == null) {
            return;
        }
        overlay.animate().alpha(0.0f).setDuration(150L).withEndAction(new DeferredAction(viewGroup, 8, overlay)).start();
    }

    @Override
    public void onEmpty() {
        switch (this.kind) {
            case 4:
                Toast.makeText((EditScriptsActivity) ((ScriptListAdapter) this.holder).activity,
                        "\u8bed\u97f3\u70b9\u6570\u4e0d\u8db3\uff0c\u65e0\u6cd5\u751f\u6210\u8bed\u97f3,\u5efa\u8bae\u60a8\u53ca\u65f6\u8865\u8db3\u8bed\u97f3\u70b9\u6570\u3002",
                        0).show();
                return;
            default:
                Toast.makeText(((CommonAiScriptsAdapter) this.holder).context,
                        "\u8bed\u97f3\u70b9\u6570\u4e0d\u8db3\uff0c\u65e0\u6cd5\u751f\u6210\u8bed\u97f3,\u5efa\u8bae\u60a8\u53ca\u65f6\u8865\u8db3\u8bed\u97f3\u70b9\u6570\u3002",
                        0).show();
                return;
        }
    }

    @Override
    public void onStarted(final int index) {
        switch (this.kind) {
            case 4: {
                final ScriptListAdapter adapter = (ScriptListAdapter) this.holder;
                final Drawable drawable = ContextCompat.getDrawable((EditScriptsActivity) adapter.activity, 2131165534);
                final ScriptViewHolder viewHolder = (ScriptViewHolder) this.target;
                viewHolder.editView.setTextColor(ContextCompat.getColor((EditScriptsActivity) adapter.activity, 2131034204));
                viewHolder.editView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.editView.setText("");
                ((EditScriptsActivity) adapter.activity).selectedIndex = index;
                return;
            }
            default: {
                final CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.holder;
                final Drawable drawable = ContextCompat.getDrawable(adapter.context, 2131165534);
                final ItemViewHolder viewHolder = (ItemViewHolder) this.target;
                viewHolder.voiceText.setTextColor(ContextCompat.getColor(adapter.context, 2131034204));
                viewHolder.voiceText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.voiceText.setText("");
                adapter.selectedPosition = index;
                return;
            }
        }
    }

    @Override
    public void accept(final int value) {
        ((BasicScripts) this.target).setWeight(value / 100.0F);
        final OverviewScriptsActivity activity = (OverviewScriptsActivity) this.holder;
        activity.refreshScripts();
    }

    @Override
    public void onFileReady(final String s) {
        switch (this.kind) {
            case 4:
                ((ScriptViewHolder) this.target).nameView.setTextColor(-16777216);
                return;
            default:
                return;
        }
    }
}
