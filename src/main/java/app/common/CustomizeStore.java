package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.EOFException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The three Object fields hold different types depending on which constructor or factory built the
 * instance. Each method casts them to what its own constructor stored, so calling it on an
 * instance built another way throws ClassCastException.
 */
public final class CustomizeStore {
    public static CustomizeStore instance;
    public static CustomizeStore sharedInstance;
    public Object preferences; // 标签存储时为 SharedPreferences
    public Object gson; // 标签存储时为 Gson
    public Object context; // 标签存储时为应用 Context

    public CustomizeStore() {}

    /**
     * Kind 6 gives a HashSet plus q0.j_2.a. Any other kind gives an ArrayList plus a HashMap, the
     * shape the fragment methods expect.
     */
    public CustomizeStore(int kind) {
        switch (kind) {
            case 6:
                {
                    q0.j_2 listener = q0.j_2.a;
                    this.preferences = new HashSet<>();
                    this.gson = listener;
                    return;
                }
            default:
                this.preferences = new ArrayList<>();
                this.gson = new HashMap<>();
                return;
        }
    }

    /**
     * One output slot per format, filled by createTracks in list order.
     */
    public CustomizeStore(List formats) {
        this.preferences = formats;
        this.gson = new z0.I_2[formats.size()];
        this.context = new h0.c(new E0.a_2(20, this));
    }

    public CustomizeStore(Context context, TypedArray attributes) {
        this.context = context;
        this.preferences = attributes;
    }

    /**
     * Only the application context is kept, so no Activity is held by the shared instance.
     */
    public static synchronized CustomizeStore getInstance(Context context) {
        if (instance == null) {
            CustomizeStore store = new CustomizeStore();
            Context applicationContext = context.getApplicationContext();
            store.context = applicationContext;
            store.preferences = applicationContext.getSharedPreferences("CustomizeTagItems", Context.MODE_PRIVATE); // 初始化 SharedPreferences
            store.gson = new Gson(); // 初始化 Gson
            instance = store;
        }
        return instance;
    }

    /**
     * The returned wrapper owns a TypedArray, which must be released with recycle() when done.
     */
    public static CustomizeStore obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new CustomizeStore(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /**
     * Adding the same fragment twice throws. The list itself is the lock, matching the copy taken
     * in getFragments.
     */
    public void addFragment(androidx.fragment.app.r_2 fragment) {
        ArrayList added = (ArrayList) preferences;
        if (added.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized (added) {
            added.add(fragment);
        }
        fragment.n = true;
    }

    /**
     * Synchronized so concurrent callers get distinct ids. The first id is 1.
     */
    public synchronized int nextTagId() {
        SharedPreferences sp = (SharedPreferences) preferences;
        int currentId = sp.getInt("current_tag_id", 0);
        currentId++;
        sp.edit().putInt("current_tag_id", currentId).apply(); // 更新并保存下一个 id
        return currentId;
    }

    /**
     * Returns -1, without using up an id, when the text already exists. Otherwise the JSON list is
     * saved first, then saveTags rebuilds the joined copy from it.
     */
    public int addTag(String word) {
        TagItem item = new TagItem(word);
        int id;
        if (containsTag(word)) {
            id = -1;
        } else {
            id = nextTagId();
            item.id = id;
            List items = loadTagItems();
            items.add(item);
            String json = ((Gson) gson).toJson(items);
            ((SharedPreferences) preferences).edit().putString("customize_tag_items", json).apply();
            saveTags();
        }
        return id;
    }

    // 为每种隐藏字幕格式创建输出轨道
    public void createTracks(z0.r_2 output, app.layout.F_2 idGenerator) {
        // The array length equals the number of formats, so i indexes both.
        z0.I_2[] outputs = (z0.I_2[]) gson;
        for (int i = 0; i < outputs.length; i++) {
            idGenerator.a();
            idGenerator.b();
            z0.I_2 track = output.i(idGenerator.d, 3);
            e0.n_2 format = (e0.n_2) ((List) preferences).get(i);
            String mimeType = format.n;
            boolean valid = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            h0.a_2.b("Invalid closed caption MIME type provided: " + mimeType, valid);
            String id = format.a;
            if (id == null) {
                idGenerator.b();
                id = idGenerator.e;
            }
            e0.m_2 builder = new e0.m_2();
            builder.a = id;
            builder.l = e0.D_2.l("video/mp2t");
            builder.m = e0.D_2.l(mimeType);
            builder.e = format.e;
            builder.d = format.d;
            builder.J = format.K_3;
            builder.p = format.q;
            K.m_2.r(builder, track);
            outputs[i] = track;
        }
    }

    /**
     * Returns null for an unknown key, and also for a key that makeInactive has cleared.
     */
    public androidx.fragment.app.r_2 findActiveFragment(String who) {
        androidx.fragment.app.K_2 stateManager = (androidx.fragment.app.K_2) ((HashMap) gson).get(who);
        if (stateManager != null) {
            return stateManager.c;
        }
        return null;
    }

    /**
     * Returns the first match found, at the top level or nested.
     */
    public androidx.fragment.app.r_2 findFragmentByWho(String who) {
        for (androidx.fragment.app.K_2 stateManager : (Collection<androidx.fragment.app.K_2>) ((HashMap) gson).values()) {
            if (stateManager != null) {
                androidx.fragment.app.r_2 fragment = stateManager.c;
                if (!who.equals(fragment.h)) {
                    // 在子 FragmentManager 中继续查找
                    fragment = fragment.w.c_2.findFragmentByWho(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Skips the null entries that makeInactive leaves in the map.
     */
    public ArrayList getActiveFragmentStateManagers() {
        ArrayList list = new ArrayList<>();
        for (androidx.fragment.app.K_2 stateManager : (Collection<androidx.fragment.app.K_2>) ((HashMap) gson).values()) {
            if (stateManager != null) {
                list.add(stateManager);
            }
        }
        return list;
    }

    public List loadTagItems() {
        String json = ((SharedPreferences) preferences).getString("customize_tag_items", ""); // 获取标签数据
        Type listType = TypeToken.getParameterized(ArrayList.class, TagItem.class).getType(); // 解析类型
        List items = ((Gson) gson).fromJson(json, listType);
        return items != null ? items : new ArrayList(); // 返回解析后的列表
    }

    /**
     * A referenced resource is resolved through the stored context first. A direct value, or a
     * lookup that returns null, falls back to the TypedArray.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray attributes = (TypedArray) preferences;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = z.g.c((Context) context, resourceId);
                if (list != null) {
                    return list;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    /**
     * Returns -1 until init has set an input.
     */
    public long getPosition() {
        z0.l_2 input = (z0.l_2) context;
        return input != null ? input.d : -1L;
    }

    public Drawable getDrawable(int index) {
        TypedArray attributes = (TypedArray) preferences;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return T1.c.w((Context) context, resourceId);
            }
        }
        return attributes.getDrawable(index);
    }

    /**
     * Unlike getDrawable, there is no fallback: returns null when the attribute is not a resource
     * reference.
     */
    public Drawable getDrawableIfKnown(int index) {
        if (((TypedArray) preferences).hasValue(index)) {
            int resourceId = ((TypedArray) preferences).getResourceId(index, 0);
            if (resourceId != 0) {
                k.r_2 drawableManager = k.r_2.a();
                Context ctx = (Context) context;
                Drawable drawable;
                synchronized (drawableManager) {
                    drawable = drawableManager.a.d(ctx, resourceId, true);
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * Returns null when the attribute has no resource or the context is restricted. The TypedValue
     * is created on first use and reused on later calls.
     */
    public Typeface getFont(int index, int style, k.Q_2 fontCallback) {
        int resourceId = ((TypedArray) preferences).getResourceId(index, 0);
        Typeface typeface = null;
        if (resourceId == 0) {
            return null;
        }
        if (gson == null) {
            gson = new TypedValue();
        }
        TypedValue value = (TypedValue) gson;
        ThreadLocal tempValue = A.q_2.a;
        Context ctx = (Context) context;
        return !ctx.isRestricted() ? A.q_2.b(ctx, resourceId, value, style, fontCallback, true, false) : typeface;
    }

    /**
     * Callers get a copy, so they can iterate while fragments are added. An empty store returns
     * the immutable empty list.
     */
    public List getFragments() {
        ArrayList added = (ArrayList) preferences;
        if (added.isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (added) {
            return new ArrayList<>(added);
        }
    }

    /**
     * Matching is exact and case-sensitive. Items with id 0 are skipped.
     */
    public boolean containsTag(final String text) {
        for (TagItem item : (List<TagItem>) loadTagItems()) {
            if (item.id != 0 && item.text.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The input is replaced on every call, but an extractor chosen earlier is kept, so sniffing
     * happens only on the first call.
     */
    public void init(j0.h dataReader, Uri uri, Map responseHeaders, long position, long length, s0.Q_2 output) {
        try {
            z0.l_2 input = new z0.l_2(dataReader, position, length);
            context = input;
            if (gson != null) {
                return;
            }
            z0.o_2[] extractors = ((z0.s_2) preferences).a(uri, responseHeaders);
            R2.D_2 failures = R2.G_2.i(extractors.length);
            // With exactly one extractor, it is used without sniffing.
            if (extractors.length != 1) {
                // 依次嗅探各提取器，使用第一个能识别该流的
                for (z0.o_2 extractor : extractors) {
                    try {
                        if (extractor.l(input)) {
                            gson = extractor;
                            input.i = 0;
                            break;
                        }
                        failures.d(extractor.j());
                    } catch (EOFException e) {
                        // 数据不足，视为无法识别
                    } catch (Throwable e) {
                        h0.a_2.i(gson != null || input.d == position);
                        input.i = 0;
                        throw e;
                    }
                    h0.a_2.i(gson != null || input.d == position);
                    input.i = 0;
                }
                // When no extractor recognised the stream, the error names every extractor that
                // was tried.
                if (gson == null) {
                    Q2.e_2 joiner = new Q2.e_2(", ", 0);
                    Iterator names = R2.q_2.t(R2.G_2.k(extractors), new m0.e_2(16)).iterator();
                    StringBuilder builder = new StringBuilder();
                    joiner.a(builder, names);
                    String message = "None of the available extractors (" + builder.toString() + ") could read the stream.";
                    R2.Y_2 failureList = failures.g();
                    F0.d_2 exception = new F0.d_2(message, null, false, 1);
                    R2.G_2.j(failureList);
                    throw exception;
                }
            } else {
                gson = extractors[0];
            }
            ((z0.o_2) gson).i(output);
        } catch (Throwable thrown) {
            // Rethrows checked and unchecked throwables unchanged, without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * If the key is already active, the existing entry is kept and this state manager is ignored.
     */
    public void makeActive(androidx.fragment.app.K_2 stateManager) {
        androidx.fragment.app.r_2 fragment = stateManager.c;
        String who = fragment.h;
        HashMap active = (HashMap) this.gson;
        if (active.get(who) != null) {
            return;
        }
        active.put(fragment.h, stateManager);
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }

    public void makeInactive(androidx.fragment.app.K_2 stateManager) {
        androidx.fragment.app.r_2 fragment = stateManager.c;
        if (fragment.D) {
            ((androidx.fragment.app.H_2) context).b(fragment);
        }
        // The key stays in the map with a null value. Logging happens only when an entry was
        // actually replaced.
        if ((androidx.fragment.app.K_2) ((HashMap) gson).put(fragment.h, null) == null) {
            return;
        }
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    /**
     * The attribute getters must not be called after this.
     */
    public void recycle() {
        ((TypedArray) preferences).recycle();
    }

    public void removeMediaCodec(MediaCodec codec) {
        // The controller is told only about codecs this set was tracking.
        if (((HashSet) preferences).remove(codec)) {
            LoudnessCodecController controller = (LoudnessCodecController) this.context;
            if (controller != null) {
                controller.removeMediaCodec(codec);
            }
        }
    }

    /**
     * The previous controller is closed before the new one is made. Codecs the new controller
     * rejects are dropped from the set.
     */
    public void setAudioSessionId(int audioSessionId) {
        LoudnessCodecController previous = (LoudnessCodecController) this.context;
        if (previous != null) {
            previous.close();
            this.context = null;
        }
        LoudnessCodecController controller = q0.a_2.a(audioSessionId, new q0.i_2(this));
        this.context = controller;
        // 重新登记已有的编解码器，无法加入的移除
        Iterator iterator = ((HashSet) preferences).iterator();
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec((MediaCodec) iterator.next())) {
                iterator.remove();
            }
        }
    }

    public void saveTags() {
        List items = loadTagItems();
        String[] txts = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            txts[i] = ((TagItem) items.get(i)).text;
        }
        Context ctx = (Context) this.context;
        // A second copy in "common_settings", rebuilt from the full list each time.
        SharedPreferences sp = ctx.getSharedPreferences("common_settings", 0);
        SharedPreferences.Editor editor = sp.edit();
        String[] array = txts;
        // Example: tags "red" and "big" are stored as "red/#/big". No tags store an empty string.
        editor.putString("customize_tags", TextUtils.join("/#/", array));
        editor.apply();
    }

    /**
     * Lets a checked exception pass through a method that declares none.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
