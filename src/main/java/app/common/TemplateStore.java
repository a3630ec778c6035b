/*
 * Persists info items and per-handler product templates as JSON strings in SharedPreferences.
 * getInstance opens the CustomizeInfoItems file, while the Context constructor opens
 * ProductTemplates, so data written through one is not seen through the other. Templates live
 * under templates_ plus the handler name, and info items under customize_info_items with the
 * counter current_info_id. Each change reads the whole list, modifies it and writes it back with
 * apply.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.platform.PlatformNames;
import app.scripts.MultiTaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrato.af_pub.utils.ProductTemplateManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class TemplateStore {
    public static TemplateStore instance;
    public SharedPreferences preferences; // 使用 SharedPreferences 存储
    public Gson gson; // 使用 Gson 序列化

    public TemplateStore() {}

    public TemplateStore(Context context) {
        this.preferences = context.getSharedPreferences("ProductTemplates", Context.MODE_PRIVATE); // 初始化 SharedPreferences
        this.gson = new Gson(); // 初始化 Gson
    }

    /**
     * Only the first call's activity matters, and its application context is used so the activity
     * itself is not kept.
     */
    public static synchronized TemplateStore getInstance(Activity c) {
        if (instance == null) {
            TemplateStore store = new TemplateStore();
            store.preferences = c.getApplicationContext().getSharedPreferences("CustomizeInfoItems", Context.MODE_PRIVATE);
            store.gson = new Gson();
            instance = store;
        }
        return instance;
    }

    /**
     * Every template with the given id is dropped; an id that matches none leaves storage
     * unwritten.
     */
    public void removeTemplate(int templateId, String holder) {
        List templates = getTemplates(holder);
        boolean removed = false;

        // 创建一个新的列表来存储未被删除的模板
        ArrayList newTemplates = new ArrayList();
        for (ProductTemplateManager.ProductTemplate template : (List<ProductTemplateManager.ProductTemplate>) templates) {
            if (template.id != templateId) {
                newTemplates.add(template); // 只添加未被删除的模板
            } else {
                removed = true; // 标记有模板被删除
            }
        }

        // 如果有模板被删除，保存新的模板列表
        if (removed) {
            saveTemplates(holder, newTemplates);
        }
    }


    public List getInfoItems() {
        String json = preferences.getString("customize_info_items", ""); // 获取信息项数据
        Type listType = TypeToken.getParameterized(ArrayList.class, InfoItem.class).getType(); // 解析类型
        List items = gson.fromJson(json, listType);
        return items != null ? items : new ArrayList(); // 返回解析后的列表
    }

    /**
     * Templates are concatenated in PlatformNames.handlers order, using each handler's holder as
     * the name.
     */
    public ArrayList getAllTemplates() {
        ArrayList allTemplates = new ArrayList();

        // 遍历所有 MultiTaskHandler
        for (MultiTaskHandler handler : PlatformNames.handlers) {
            // 获取每个 MultiTaskHandler 对应的模板数据
            List templates = getTemplates((String) handler.holder);
            allTemplates.addAll(templates);
        }

        return allTemplates;
    }

    /**
     * For example, handler name x reads the key templates_x; nothing stored gives a new empty
     * list.
     */
    public List getTemplates(String handlerName) {
        // 根据不同的 MultiTaskHandler 名称获取对应的模板数据
        String key = "templates_" + handlerName;
        String json = preferences.getString(key, ""); // 获取指定类型的模板数据
        Type listType = TypeToken.getParameterized(ArrayList.class, ProductTemplateManager.ProductTemplate.class).getType(); // 解析类型
        List templates = gson.fromJson(json, listType);
        return templates != null ? templates : new ArrayList(); // 返回解析后的模板列表
    }

    public int addInfoItem(InfoItem item) {
        int currentId;
        // The counter update runs under this store's lock, so concurrent callers get distinct ids,
        // starting at 1.
        synchronized (this) {
            currentId = preferences.getInt("current_info_id", 0);
            currentId++;
            preferences.edit().putInt("current_info_id", currentId).apply();
        }
        item.id = currentId;
        List items = getInfoItems();
        items.add(item);
        String json = gson.toJson(items);
        preferences.edit().putString("customize_info_items", json).apply();
        return currentId;
    }

    public void saveTemplates(String handlerName, List templates) {
        // 保存模板数据到对应的 MultiTaskHandler
        String key = "templates_" + handlerName;
        String json = gson.toJson(templates); // 将模板列表转换为 JSON 字符串
        // Replaces the handler's whole list; passing an empty list stores an empty JSON array.
        preferences.edit().putString(key, json).apply(); // 保存到 SharedPreferences
    }

}
