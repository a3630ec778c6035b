/*
 * A multipurpose holder whose three Object fields mean different things depending on the
 * constructor or factory that built it, so each method works only on an instance set up for that
 * use. As a tag store from getInstance the fields hold SharedPreferences, Gson and the application
 * Context. In that role insertTag, containsTag, loadTagItems and saveTags keep a JSON list of
 * TagItem, plus a joined copy of the texts in the common_settings file. As a styled-attribute
 * wrapper they hold a TypedArray and a Context, and the getters try AppCompat resource lookup
 * before falling back to the TypedArray. Other setups back closed-caption track creation,
 * extractor sniffing, and a LoudnessCodecController with its set of codecs.
 */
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.Format;
import androidx.media3.common.DataReader;
import androidx.media3.common.util.Assertions;
import androidx.media3.container.ReorderingSeiMessageQueue;
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException;
import androidx.media3.extractor.CeaUtil;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.SniffFailure;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ts.TsPayloadReader;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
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

public final class CustomizeStore {
    /**
     * Tag-store singleton, built once by getInstance.
     */
    public static CustomizeStore instance;
    public static CustomizeStore sharedInstance;
    /**
     * In other setups: the formats List, a TypedArray, a HashSet of MediaCodec, an ArrayList, or
     * the ExtractorsFactory that init reads.
     */
    public Object preferences; // 标签存储时为 SharedPreferences
    /**
     * In other setups: the TrackOutput[] from the formats constructor, a HashMap, the TypedValue
     * getFont creates on first use, or the Extractor chosen by init, where non-null means sniffing
     * is already done.
     */
    public Object gson; // 标签存储时为 Gson
    /**
     * In other setups: a ReorderingSeiMessageQueue, a Context, the DefaultExtractorInput set by
     * init, or the current LoudnessCodecController, which stays null until setAudioSessionId.
     */
    public Object context; // 标签存储时为应用 Context
    /** The sample outputs that DispatchingCallback type 20 reads (an app.extractor.SampleOutput[]). */
    public Object items;

    public CustomizeStore() {}

    /**
     * Kind 6 gives a HashSet of codecs for the loudness controller. Any other kind gives an
     * ArrayList plus a HashMap.
     */
    public CustomizeStore(int kind) {
        switch (kind) {
            case 6:
                {
                    this.preferences = new HashSet<>();
                    return;
                }
            default:
                this.preferences = new ArrayList<>();
                this.gson = new HashMap<>();
                return;
        }
    }

    /**
     * Closed-caption setup: one empty TrackOutput slot per format, which createTracks fills; the
     * SEI queue's consumer reads this.gson each time it fires, so it writes to whatever tracks
     * createTracks has stored.
     */
    public CustomizeStore(List formats) {
        this.preferences = formats;
        this.gson = new TrackOutput[formats.size()];
        this.context = new ReorderingSeiMessageQueue((presentationTimeUs, seiBuffer) -> CeaUtil.consume(presentationTimeUs, seiBuffer, (TrackOutput[]) this.gson));
    }

    /**
     * Styled-attribute wrapper; the getters below resolve through the Context, and recycle
     * releases the TypedArray when done.
     */
    public CustomizeStore(Context context, TypedArray attributes) {
        this.context = context;
        this.preferences = attributes;
    }

    /**
     * Synchronized so concurrent first calls build only one store; later calls return the cached
     * store whatever context they pass.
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

    public static CustomizeStore obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        // defStyleRes is fixed at 0, so only defStyleAttr and the theme supply defaults.
        return new CustomizeStore(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /* Out of the build: androidx FragmentStore internals under obfuscated names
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

    */
    public synchronized int nextTagId() {
        // With no stored counter this starts from 0, so the first id handed out is 1 and id 0
        // never belongs to a saved tag, which containsTag relies on. apply updates the in-memory
        // value at once, so the next call reads the new counter.
        SharedPreferences sp = (SharedPreferences) preferences;
        int currentId = sp.getInt("current_tag_id", 0);
        currentId++;
        sp.edit().putInt("current_tag_id", currentId).apply(); // 更新并保存下一个 id
        return currentId;
    }

    /**
     * Returns -1 for text already stored and changes nothing; otherwise takes the next id, appends
     * the item and rewrites the JSON list. For example, with ids 1 and 2 already used, a new word
     * gets id 3, and 3 is returned.
     */
    public int insertTag(String word) {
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
            // saveTags reloads the list just written, so the joined copy matches the JSON list.
            saveTags();
        }
        return id;
    }

    // 为每种隐藏字幕格式创建输出轨道
    public void createTracks(ExtractorOutput output, TsPayloadReader.TrackIdGenerator idGenerator) {
        // gson must be the TrackOutput[] sized by the formats constructor; slot i pairs with
        // format i of the list.
        TrackOutput[] outputs = (TrackOutput[]) gson;
        for (int i = 0; i < outputs.length; i++) {
            idGenerator.generateNewId();
            TrackOutput track = output.track(idGenerator.getTrackId(), 3);
            Format format = (Format) ((List) preferences).get(i);
            String mimeType = format.sampleMimeType;
            boolean valid = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            // Any format that is not CEA-608 or CEA-708 fails checkArgument and throws
            // IllegalArgumentException before a track format is set.
            Assertions.checkArgument(valid, "Invalid closed caption MIME type provided: " + mimeType);
            String id = format.id;
            // A format without its own id takes the generator's format id.
            if (id == null) {
                id = idGenerator.getFormatId();
            }
            Format.Builder builder = new Format.Builder();
            builder.setId(id);
            builder.setContainerMimeType("video/mp2t");
            builder.setSampleMimeType(mimeType);
            builder.setSelectionFlags(format.selectionFlags);
            builder.setLanguage(format.language);
            builder.setAccessibilityChannel(format.accessibilityChannel);
            builder.setInitializationData(format.initializationData);
            track.format(builder.build());
            // Stored so the SEI queue's consumer writes caption samples to this track.
            outputs[i] = track;
        }
    }

    /* Out of the build: androidx FragmentStore internals under obfuscated names
    public androidx.fragment.app.r_2 findActiveFragment(String who) {
        androidx.fragment.app.K_2 stateManager = (androidx.fragment.app.K_2) ((HashMap) gson).get(who);
        if (stateManager != null) {
            return stateManager.c;
        }
        return null;
    }

    */
    /* Out of the build: androidx FragmentStore internals under obfuscated names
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

    */
    /* Out of the build: androidx FragmentStore internals under obfuscated names
    public ArrayList getActiveFragmentStateManagers() {
        ArrayList list = new ArrayList<>();
        for (androidx.fragment.app.K_2 stateManager : (Collection<androidx.fragment.app.K_2>) ((HashMap) gson).values()) {
            if (stateManager != null) {
                list.add(stateManager);
            }
        }
        return list;
    }

    */
    public List loadTagItems() {
        String json = ((SharedPreferences) preferences).getString("customize_tag_items", ""); // 获取标签数据
        Type listType = TypeToken.getParameterized(ArrayList.class, TagItem.class).getType(); // 解析类型
        // When nothing is stored Gson yields null, and a fresh ArrayList is returned instead;
        // either way the list can be appended to, as insertTag does.
        List items = ((Gson) gson).fromJson(json, listType);
        return items != null ? items : new ArrayList(); // 返回解析后的列表
    }

    public ColorStateList getColorStateList(int index) {
        TypedArray attributes = (TypedArray) preferences;
        // A resource reference is resolved through AppCompatResources first; if there is no
        // reference, or that lookup gives null, the TypedArray's own value is returned, which may
        // be null for an absent attribute.
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = AppCompatResources.getColorStateList((Context) context, resourceId);
                if (list != null) {
                    return list;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    public long getPosition() {
        DefaultExtractorInput input = (DefaultExtractorInput) context;
        // Returns -1 until init has set an input.
        return input != null ? input.getPosition() : -1L;
    }

    public Drawable getDrawable(int index) {
        TypedArray attributes = (TypedArray) preferences;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                // Unlike getColorStateList, a null result from AppCompatResources is returned as
                // is rather than falling back.
                return AppCompatResources.getDrawable((Context) context, resourceId);
            }
        }
        return attributes.getDrawable(index);
    }

    public Drawable getDrawableIfKnown(int index) {
        // Only resource references are resolved, through the shared ResourceManagerInternal under
        // its lock; an absent attribute or an inline value gives null.
        if (((TypedArray) preferences).hasValue(index)) {
            int resourceId = ((TypedArray) preferences).getResourceId(index, 0);
            if (resourceId != 0) {
                ResourceManagerInternal drawableManager = ResourceManagerInternal.get();
                Context ctx = (Context) context;
                Drawable drawable;
                synchronized (drawableManager) {
                    drawable = drawableManager.getDrawable(ctx, resourceId);
                }
                return drawable;
            }
        }
        return null;
    }

    public Typeface getFont(int index, int style, ResourcesCompat.FontCallback fontCallback) {
        // Returns null for a missing reference or a restricted context; otherwise ResourcesCompat
        // loads the font, reusing one TypedValue across calls and handing fontCallback on.
        int resourceId = ((TypedArray) preferences).getResourceId(index, 0);
        Typeface typeface = null;
        if (resourceId == 0) {
            return null;
        }
        if (gson == null) {
            gson = new TypedValue();
        }
        TypedValue value = (TypedValue) gson;
        Context ctx = (Context) context;
        return !ctx.isRestricted() ? ResourcesCompat.getFont(ctx, resourceId, value, style, fontCallback) : typeface;
    }

    public List getFragments() {
        ArrayList added = (ArrayList) preferences;
        // An empty list returns the shared immutable empty list; otherwise a copy is taken under
        // the list's lock, so callers can iterate while others add.
        if (added.isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (added) {
            return new ArrayList<>(added);
        }
    }

    public boolean containsTag(final String text) {
        // Each call reloads and scans the whole stored list with an exact text match, so the cost
        // grows with the tag count.
        for (TagItem item : (List<TagItem>) loadTagItems()) {
            if (item.id != 0 && item.text.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a DefaultExtractorInput at position for length bytes and stores it in context,
     * replacing any earlier input. If an extractor was chosen by an earlier call it returns at
     * once without initialising again. A single candidate is used without sniffing. With several
     * candidates, each is sniffed in order and the first to accept wins. Zero candidates also take
     * the sniffing branch and end in the exception.
     */
    public void init(DataReader dataReader, Uri uri, Map responseHeaders, long position, long length, ExtractorOutput output) {
        try {
            DefaultExtractorInput input = new DefaultExtractorInput(dataReader, position, length);
            context = input;
            if (gson != null) {
                return;
            }
            Extractor[] extractors = ((ExtractorsFactory) preferences).createExtractors(uri, responseHeaders);
            ImmutableList.Builder<SniffFailure> failures = ImmutableList.builderWithExpectedSize(extractors.length);
            if (extractors.length != 1) {
                // 依次嗅探各提取器，使用第一个能识别该流的
                for (Extractor extractor : extractors) {
                    try {
                        if (extractor.sniff(input)) {
                            gson = extractor;
                            input.resetPeekPosition();
                            break;
                        }
                        // Failure details are collected only from extractors whose sniff returned
                        // false; one that hit end of data adds nothing.
                        failures.addAll(extractor.getSniffFailureDetails());
                    } catch (EOFException e) {
                        // 数据不足，视为无法识别
                    } catch (Throwable e) {
                        // Sniffing may only peek, so the read position must still equal position
                        // unless an extractor was chosen; the peek is reset before the error is
                        // rethrown.
                        Assertions.checkState(gson != null || input.getPosition() == position);
                        input.resetPeekPosition();
                        throw e;
                    }
                    Assertions.checkState(gson != null || input.getPosition() == position);
                    input.resetPeekPosition();
                }
                // No extractor accepted, so the exception names every candidate's simple class
                // name, joined by commas, along with the gathered sniff failures.
                if (gson == null) {
                    Joiner joiner = Joiner.on(", ");
                    Iterator names = Lists.transform(ImmutableList.copyOf(extractors), extractor -> extractor.getUnderlyingImplementation().getClass().getSimpleName()).iterator();
                    StringBuilder builder = new StringBuilder();
                    joiner.appendTo(builder, names);
                    String message = "None of the available extractors (" + builder.toString() + ") could read the stream.";
                    ImmutableList<SniffFailure> failureList = failures.build();
                    UnrecognizedInputFormatException exception = new UnrecognizedInputFormatException(message, uri, failureList);
                    throw exception;
                }
            } else {
                gson = extractors[0];
            }
            ((Extractor) gson).init(output);
        } catch (Throwable thrown) {
            // Any caught throwable, checked IOException included, leaves unchanged via
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /* Out of the build: androidx FragmentStore internals under obfuscated names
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

    */
    public void recycle() {
        ((TypedArray) preferences).recycle();
    }

    public void removeMediaCodec(MediaCodec codec) {
        // Only a codec that was in the set is removed from the controller; with no controller yet,
        // only the set changes.
        if (((HashSet) preferences).remove(codec)) {
            LoudnessCodecController controller = (LoudnessCodecController) this.context;
            if (controller != null) {
                controller.removeMediaCodec(codec);
            }
        }
    }

    public void setAudioSessionId(int audioSessionId) {
        // The previous controller is closed and cleared first, so a store keeps at most one open
        // controller.
        LoudnessCodecController previous = (LoudnessCodecController) this.context;
        if (previous != null) {
            previous.close();
            this.context = null;
        }
        LoudnessCodecController controller = LoudnessCodecController.create(audioSessionId);
        this.context = controller;
        // 重新登记已有的编解码器，无法加入的移除
        Iterator iterator = ((HashSet) preferences).iterator();
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec((MediaCodec) iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Writes the tag texts in stored order, joined by "/#/", under customize_tags in
     * common_settings; e.g. tags a and b become a/#/b. Needs the Context that only the getInstance
     * store holds.
     */
    public void saveTags() {
        List items = loadTagItems();
        String[] txts = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            txts[i] = ((TagItem) items.get(i)).text;
        }
        Context ctx = (Context) this.context;
        SharedPreferences sp = ctx.getSharedPreferences("common_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String[] array = txts;
        editor.putString("customize_tags", TextUtils.join("/#/", array));
        editor.apply();
    }

    /**
     * The cast to T is erased, so the original throwable propagates as it is; the RuntimeException
     * return type lets callers write throw sneakyThrow(x), though it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
