package app.floating;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import java.util.ArrayList;

/**
 * The product picker of the floating window: entry 0 speaks about all products at random, any
 * other entry only about that product. The choice goes to the service as "intro_products_changed"
 * with the extra "products" (null for all).
 */
public final class ScriptItemListener implements AdapterView.OnItemClickListener {
    public final FloatingWindow window;
    public final TextView selector;
    public final ArrayList<String> items;
    public final PlanScriptsInfo scripts;
    public final TextView hint;
    public final ListPopupWindow popup;

    public ScriptItemListener(FloatingWindow window, TextView selector, ArrayList<String> items,
                              PlanScriptsInfo scripts, TextView hint, ListPopupWindow popup) {
        this.window = window;
        this.selector = selector;
        this.items = items;
        this.scripts = scripts;
        this.hint = hint;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        if (position == ((Integer) selector.getTag()).intValue()) {
            return;
        }
        selector.setTag(Integer.valueOf(position));
        selector.setText(items.get(position));
        Intent intent = new Intent("intro_products_changed");
        intent.putExtra("products", position == 0 ? null : new String[]{items.get(position)});
        LocalBroadcastManager.getInstance(window.appContext).sendBroadcast(intent);
    }
}
