package app.scripts;

import com.garrato.af_pub.R;
import app.callbacks.ScriptViewHolder;
import app.callbacks.ScriptListAdapter;
import app.callbacks.IndexCallback;

import app.adapters.ItemViewHolder;
import app.adapters.CommonAiScriptsAdapter;

import app.common.AudioListener;

import app.sync.DeferredAction;
/* Out of the build: imports of the library-internal roles (media3, Alipay, ConstraintLayout), types the project lacks
import app.sync.DrmUtils;
import app.sync.ParsableByteArray;
import app.sync.TimestampConverter;

import app.extractor.SearchResult;
import app.extractor.StreamExtractor;
import app.extractor.StreamInput;
import app.extractor.TimestampSearcher;

import app.handlers.Delegate;

import app.text.SpanEditableFactory;
import app.text.SpanTextWatcher;

import app.solver.FieldHolder;
import app.solver.GoalVariable;
import app.solver.StringUtil;

import app.loader.ConstructorProvider;

import app.upload.LogUploader;
import app.uploader.RpcLogUploader;
import app.rpc.RpcClient;

import app.strings.TextUtil;
import app.logfiles.LogFiles;

import app.padding.PaddingState;
import app.sheet.InsetsCallbackState;
import app.util.Insets;

import app.logging.LogUtil;
import app.webpay.LocalWebPayManager;
import app.download.DownloadInfo;
import app.tools.Digests;
import app.tools.Reporter;
import app.archive.ZipUtils;
import app.files.FileOps;

import app.compat.ColorCompat;
import app.compat.ResourceCompat;

import app.constraints.ConstraintEntry;
import app.constraints.CustomAttributes;
import app.constraints.LayoutConstraintSet;

import app.list.SpanItem;
*/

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

    /* Out of the build: constructors of library-internal roles (media3 seeker, Alipay, animation internals)
    public MultiTaskHandler(final TimestampConverter target) {
        this.kind = 10;
        this.target = target;
        this.holder = new ParsableByteArray();
    }

    public MultiTaskHandler(final Context context) {
        this.kind = 12;
        final ServiceContext serviceContext = new ServiceContext(4);
        this.target = context.getApplicationContext();
        this.holder = serviceContext;
    }

    public MultiTaskHandler(final EditText editText) {
        this.kind = 3;
        this.target = editText;
        final SpanTextWatcher holder = new SpanTextWatcher(editText);
        this.holder = holder;
        editText.addTextChangedListener(holder);
        if (SpanEditableFactory.instance == null) {
            final Object lock = SpanEditableFactory.LOCK;
            synchronized (lock) {
                if (SpanEditableFactory.instance == null) {
                    final SpanEditableFactory factory = new SpanEditableFactory();
                    try {
                        SpanEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, SpanEditableFactory.class.getClassLoader());
                    } catch (Throwable t) {
                        // the watcher class is optional
                    }
                    SpanEditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(SpanEditableFactory.instance);
    }

    */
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

    /* Out of the build: constructors of library-internal roles and Alipay log upload under obfuscated names
    public MultiTaskHandler(final EmptyTrackSet emptyTrackSet, final int[] holder) {
        this.kind = 11;
        this.target = TrackSetFactory.copyOf(emptyTrackSet);
        this.holder = holder;
    }

    public MultiTaskHandler(final ConstructorProvider target) {
        this.kind = 18;
        this.target = target;
        this.holder = new AtomicBoolean(false);
    }

    // Uploads the newest finished log file and deletes the older ones.
    public static void uploadPendingLogs(final MultiTaskHandler handler) throws JSONException {
        synchronized (handler) {
            final File dir = (File) handler.target;
            if (dir != null && dir.exists() && ((File) handler.target).isDirectory()
                    && ((File) handler.target).list().length != 0) {
                final ArrayList<String> list = new ArrayList<>();
                final String[] names = ((File) handler.target).list();
                for (String name : names) {
                    list.add(name);
                }
                Collections.sort(list);
                String latest = list.get(list.size() - 1);
                int size = list.size();
                final Date time = Calendar.getInstance().getTime();
                if (latest.equals(new SimpleDateFormat("").format(time) + ".log")) {
                    // today's log is still being written
                    if (list.size() < 2) {
                        return;
                    }
                    latest = list.get(list.size() - 2);
                    size--;
                }
                final String content = LogFiles.read(((File) handler.target).getAbsolutePath(), latest);
                final JSONObject object = new JSONObject();
                String payload;
                try {
                    object.put("type", "");
                    object.put("error", content);
                    payload = object.toString();
                } catch (Exception e) {
                    payload = "";
                }
                ((RpcLogUploader) (LogUploader) handler.holder).getClass();
                final RpcClient client = RpcLogUploader.rpcClient;
                client.getClass();
                boolean uploaded = false;
                if (!TextUtil.isBlank(payload)) {
                    final BugTrackMessageService service = (BugTrackMessageService) client.bugTrackService;
                    if (service != null) {
                        String response;
                        try {
                            response = service.logCollect(TextUtil.encode(payload));
                        } catch (Throwable e) {
                            response = null;
                        }
                        if (!TextUtil.isBlank(response)) {
                            uploaded = (Boolean) new JSONObject(response).get("success");
                        }
                    }
                }
                if (!uploaded) {
                    size--;
                }
                for (int i = 0; i < size; i++) {
                    new File((File) handler.target, list.get(i)).delete();
                }
            }
        }
    }

    */
    private final void ignore(final String s) {}

    /* Out of the build: media3 PS SCR seeker, BottomSheet insets handler and Alipay web-pay unzip internals
    @Override
    public SearchResult search(final StreamInput input, final long targetTimestamp) {
        final long d = input.position;
        final int n2 = (int) Math.min(20000L, input.length - d);
        final ParsableByteArray parsableByteArray = (ParsableByteArray) this.holder;
        parsableByteArray.reset(n2);
        input.peekFully(parsableByteArray.data, 0, n2, false);
        int endOfLastPack = -1;
        int lastScrPosition = -1;
        long lastScr = -9223372036854775807L;
        while (parsableByteArray.bytesLeft() >= 4) {
            // 442 marks a pack header
            if (ByteUtils.readBigEndianInt(parsableByteArray.position, parsableByteArray.data) != 442) {
                parsableByteArray.skipBytes(1);
                continue;
            }
            parsableByteArray.skipBytes(4);
            final long readScrValue = PesTimestampReader.readScrValue(parsableByteArray);
            if (readScrValue != -9223372036854775807L) {
                final long adjusted = ((TimestampConverter) this.target).adjustTimestamp(readScrValue);
                if (adjusted > targetTimestamp) {
                    return lastScr == -9223372036854775807L ? new SearchResult(-1, adjusted, d)
                            : new SearchResult(0, -9223372036854775807L, d + lastScrPosition);
                }
                if (100000L + adjusted > targetTimestamp) {
                    return new SearchResult(0, -9223372036854775807L, d + parsableByteArray.position);
                }
                lastScrPosition = parsableByteArray.position;
                lastScr = adjusted;
            }
            final int limit = parsableByteArray.limit;
            skipPack: {
                if (parsableByteArray.bytesLeft() < 10) {
                    parsableByteArray.setPosition(limit);
                } else {
                    parsableByteArray.skipBytes(9);
                    final int stuffingLength = parsableByteArray.readUnsignedByte() & 7;
                    if (parsableByteArray.bytesLeft() < stuffingLength) {
                        parsableByteArray.setPosition(limit);
                    } else {
                        parsableByteArray.skipBytes(stuffingLength);
                        if (parsableByteArray.bytesLeft() >= 4) {
                            // 443 marks a system header
                            if (ByteUtils.readBigEndianInt(parsableByteArray.position, parsableByteArray.data) == 443) {
                                parsableByteArray.skipBytes(4);
                                final int headerLength = parsableByteArray.readUnsignedShort();
                                if (parsableByteArray.bytesLeft() < headerLength) {
                                    parsableByteArray.setPosition(limit);
                                    break skipPack;
                                }
                                parsableByteArray.skipBytes(headerLength);
                            }
                            while (parsableByteArray.bytesLeft() >= 4) {
                                final int startCode = ByteUtils.readBigEndianInt(parsableByteArray.position, parsableByteArray.data);
                                if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1) {
                                    break;
                                }
                                parsableByteArray.skipBytes(4);
                                if (parsableByteArray.bytesLeft() < 2) {
                                    parsableByteArray.setPosition(limit);
                                    break;
                                }
                                final int packetLength = parsableByteArray.readUnsignedShort();
                                parsableByteArray.setPosition(Math.min(parsableByteArray.limit, parsableByteArray.position + packetLength));
                            }
                        } else {
                            parsableByteArray.setPosition(limit);
                        }
                    }
                }
            }
            endOfLastPack = parsableByteArray.position;
        }
        return lastScr != -9223372036854775807L ? new SearchResult(-2, lastScr, d + endOfLastPack) : SearchResult.NO_RESULT;
    }

    @Override
    public void onSeekFinished() {
        final byte[] empty = DrmUtils.EMPTY_BYTES;
        final ParsableByteArray parsableByteArray = (ParsableByteArray) this.holder;
        parsableByteArray.getClass();
        parsableByteArray.H(empty.length, empty);
    }

    @Override
    public WindowInsetsHolder onApplyWindowInsets(final View view, final WindowInsetsHolder insets) {
        final PaddingState c = (PaddingState) this.holder;
        final int start = c.start;
        final InsetsCallbackState state = (InsetsCallbackState) this.target;
        final InsetsState impl = insets.impl;
        final Insets systemBars = impl.getInsets(7);
        final Insets gestureInsets = impl.getInsets(32);
        final int top = systemBars.top;
        final BottomSheetBehavior behavior = (BottomSheetBehavior) state.behavior;
        behavior.w = top;
        final boolean e = MessageTask.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        final boolean o = behavior.o;
        if (o) {
            paddingBottom = (behavior.v = insets.getBottomInset()) + c.bottom;
        }
        final int end = c.end;
        final int left = systemBars.left;
        if (behavior.p) {
            paddingLeft = (e ? end : start) + left;
        }
        final int right = systemBars.right;
        if (behavior.q) {
            paddingRight = (!e ? end : start) + right;
        }
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean changed = false;
        if (behavior.s && marginLayoutParams.leftMargin != left) {
            marginLayoutParams.leftMargin = left;
            changed = true;
        }
        if (behavior.t && marginLayoutParams.rightMargin != right) {
            marginLayoutParams.rightMargin = right;
            changed = true;
        }
        if (behavior.u) {
            final int topMargin = marginLayoutParams.topMargin;
            final int insetTop = systemBars.top;
            if (topMargin != insetTop) {
                marginLayoutParams.topMargin = insetTop;
                changed = true;
            }
        }
        if (changed) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        final boolean handleGestureInsets = state.handleGestureInsets;
        if (handleGestureInsets) {
            behavior.m = gestureInsets.bottom;
        }
        if (o || handleGestureInsets) {
            behavior.I();
        }
        return insets;
    }

    public void onLocalPackageDownloaded() {
        LogUtil.info("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess");
        final LocalWebPayManager manager = (LocalWebPayManager) this.holder;
        final DownloadInfo info = (DownloadInfo) this.target;
        manager.getClass();
        if (info != null) {
            final String expectedSha256 = info.sha256;
            LogUtil.info("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + expectedSha256);
            try {
                final File[] files = new File(manager.downloadDir).listFiles();
                File file = null;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(".zip")) {
                        file = files[i];
                    }
                }
                final String fileSha256 = Digests.sha256(file);
                LogUtil.info("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSha256);
                if (TextUtils.equals(fileSha256, expectedSha256)) {
                    LogUtil.info("LocalWebPayManager", "");
                    ZipUtils.unzip(file.getAbsolutePath(), manager.downloadDir);
                    final File localDir = new File(manager.localDir);
                    final File unpackedDir = new File(manager.downloadDir);
                    if (localDir.exists()) {
                        FileOps.delete(manager.localDir);
                    }
                    LogUtil.info("LocalWebPayManager", "unzipAndCheckSHA256 resultReNameTo:" + unpackedDir.renameTo(localDir));
                }
            } catch (Throwable t) {
                LogUtil.error(t);
                Reporter.reportError(manager.context, "", "LocalWebPayManager.unzipAndCheckSHA256Error", t);
            }
        }
        ((LocalWebPayManager) this.holder).updating = false;
    }

    */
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

    /* Out of the build: media3 extension extractor loader internals
    public StreamExtractor createExtractor(final Object... args) {
        final AtomicBoolean unavailable = (AtomicBoolean) this.holder;
        Constructor constructor = null;
        synchronized (unavailable) {
            if (!((AtomicBoolean) this.holder).get()) {
                try {
                    constructor = ((ConstructorProvider) this.target).getConstructor();
                } catch (ClassNotFoundException e) {
                    ((AtomicBoolean) this.holder).set(true);
                } catch (Exception e) {
                    throw new RuntimeException("Error instantiating extension", e);
                }
            }
        }
        if (constructor == null) {
            return null;
        }
        try {
            return (StreamExtractor) constructor.newInstance(args);
        } catch (Exception e) {
            throw new IllegalStateException("Unexpected error creating extractor", e);
        }
    }

    */
    @Override
    public void onCancelled(final int index) {
        switch (this.kind) {
            case 4: {
                final ScriptListAdapter adapter = (ScriptListAdapter) this.holder;
                final Drawable drawable = ContextCompat.getDrawable((EditScriptsActivity) adapter.activity, R.drawable.ic_play);
                final ScriptViewHolder viewHolder = (ScriptViewHolder) this.target;
                viewHolder.editView.setTextColor(ContextCompat.getColor((EditScriptsActivity) adapter.activity, R.color.text_selected));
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
                final Drawable drawable = ContextCompat.getDrawable(adapter.context, R.drawable.ic_play);
                final ItemViewHolder viewHolder = (ItemViewHolder) this.target;
                viewHolder.voiceText.setTextColor(ContextCompat.getColor(adapter.context, R.color.text_selected));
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
                final Drawable drawable = ContextCompat.getDrawable((EditScriptsActivity) adapter.activity, R.drawable.ic_stop);
                final ScriptViewHolder viewHolder = (ScriptViewHolder) this.target;
                viewHolder.editView.setTextColor(ContextCompat.getColor((EditScriptsActivity) adapter.activity, R.color.blue));
                viewHolder.editView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.editView.setText("");
                ((EditScriptsActivity) adapter.activity).selectedIndex = index;
                return;
            }
            default: {
                final CommonAiScriptsAdapter adapter = (CommonAiScriptsAdapter) this.holder;
                final Drawable drawable = ContextCompat.getDrawable(adapter.context, R.drawable.ic_stop);
                final ItemViewHolder viewHolder = (ItemViewHolder) this.target;
                viewHolder.voiceText.setTextColor(ContextCompat.getColor(adapter.context, R.color.blue));
                viewHolder.voiceText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.voiceText.setText("");
                adapter.selectedPosition = index;
                return;
            }
        }
    }

    /* Out of the build: StaggeredGridLayoutManager span lookup internals
    public void insertGap(final int n, final int n2) {
        final int[] data = (int[]) this.target;
        if (data != null && n < data.length) {
            final int n3 = n + n2;
            this.ensureCapacity(n3);
            final int[] grown = (int[]) this.target;
            System.arraycopy(grown, n, grown, n3, grown.length - n - n2);
            Arrays.fill((int[]) this.target, n, n3, -1);
            final List spans = (ArrayList) this.holder;
            if (spans != null) {
                for (int i = spans.size() - 1; i >= 0; i--) {
                    final SpanItem item = (SpanItem) ((ArrayList) this.holder).get(i);
                    final int position = item.position;
                    if (position >= n) {
                        item.position = position + n2;
                    }
                }
            }
        }
    }

    */
    @Override
    public void accept(final int value) {
        ((BasicScripts) this.target).setWeight(value / 100.0F);
        final OverviewScriptsActivity activity = (OverviewScriptsActivity) this.holder;
        activity.refreshScripts();
    /* Out of the build: StaggeredGridLayoutManager span lookup internals
    }

    public void removeGap(final int n, final int n2) {
        final int[] data = (int[]) this.target;
        if (data != null && n < data.length) {
            final int n3 = n + n2;
            this.ensureCapacity(n3);
            final int[] grown = (int[]) this.target;
            System.arraycopy(grown, n3, grown, n, grown.length - n - n2);
            final int[] current = (int[]) this.target;
            Arrays.fill(current, current.length - n2, current.length, -1);
            final List spans = (ArrayList) this.holder;
            if (spans != null) {
                for (int i = spans.size() - 1; i >= 0; i--) {
                    final SpanItem item = (SpanItem) ((ArrayList) this.holder).get(i);
                    final int position = item.position;
                    if (position >= n) {
                        if (position < n3) {
                            ((ArrayList) this.holder).remove(i);
                        } else {
                            item.position = position - n2;
                        }
                    }
                }
            }
        }
    */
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
    /* Out of the build: ConstraintLayout state parser and solver internals

    public void parseConstraintStates(final Context context, final XmlResourceParser xmlResourceParser) {
        final LayoutConstraintSet constraintSet = new LayoutConstraintSet();
        final int attributeCount = xmlResourceParser.getAttributeCount();
        int i = 0;
        while (i < attributeCount) {
            final String attributeName = xmlResourceParser.getAttributeName(i);
            final String attributeValue = xmlResourceParser.getAttributeValue(i);
            if (attributeName == null || attributeValue == null || !"".equals(attributeName)) {
                i++;
                continue;
            }
            int identifier;
            if (attributeValue.contains("/")) {
                final String name = attributeValue.substring(attributeValue.indexOf(47) + 1);
                identifier = context.getResources().getIdentifier(name, "", context.getPackageName());
            } else {
                identifier = -1;
            }
            if (identifier == -1) {
                if (attributeValue.length() > 1) {
                    identifier = Integer.parseInt(attributeValue.substring(1));
                } else {
                    Log.e("ConstraintLayoutStates", "error in parsing id");
                }
            }
            try {
                ConstraintEntry entry = null;
                for (int eventType = xmlResourceParser.getEventType(); eventType != 1; eventType = xmlResourceParser.next()) {
                    if (eventType != 0) {
                        int tagType = 3;
                        if (eventType != 2) {
                            if (eventType == 3) {
                                final String name = xmlResourceParser.getName().toLowerCase(Locale.ROOT);
                                int endType;
                                switch (name) {
                                    case "guideline":
                                        endType = 3;
                                        break;
                                    case "constraint":
                                        endType = 1;
                                        break;
                                    case "constraintoverride":
                                        endType = 2;
                                        break;
                                    case "constraintset":
                                        endType = 0;
                                        break;
                                    default:
                                        endType = -1;
                                        break;
                                }
                                if (endType == 0) {
                                    break;
                                }
                                if (endType == 1 || endType == 2 || endType == 3) {
                                    constraintSet.constraints.put(entry.id, entry);
                                    entry = null;
                                }
                            }
                        } else {
                            final String name = xmlResourceParser.getName();
                            switch (name) {
                                case "Layout":
                                    tagType = 6;
                                    break;
                                case "Motion":
                                    tagType = 7;
                                    break;
                                case "ConstraintOverride":
                                    tagType = 1;
                                    break;
                                case "PropertySet":
                                    tagType = 4;
                                    break;
                                case "Transform":
                                    tagType = 5;
                                    break;
                                case "Guideline":
                                    tagType = 2;
                                    break;
                                case "CustomMethod":
                                    tagType = 9;
                                    break;
                                case "Barrier":
                                    break;
                                case "CustomAttribute":
                                    tagType = 8;
                                    break;
                                case "Constraint":
                                    tagType = 0;
                                    break;
                                default:
                                    tagType = -1;
                                    break;
                            }
                            switch (tagType) {
                                case 0:
                                    entry = LayoutConstraintSet.fromAttributes(context, Xml.asAttributeSet(xmlResourceParser), false);
                                    break;
                                case 1:
                                    entry = LayoutConstraintSet.fromAttributes(context, Xml.asAttributeSet(xmlResourceParser), true);
                                    break;
                                case 2:
                                    entry = LayoutConstraintSet.fromAttributes(context, Xml.asAttributeSet(xmlResourceParser), false);
                                    entry.layout.isGuideline = true;
                                    break;
                                case 3:
                                    entry = LayoutConstraintSet.fromAttributes(context, Xml.asAttributeSet(xmlResourceParser), false);
                                    entry.layout.helperType = 1;
                                    break;
                                case 4:
                                    if (entry == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint "
                                                + xmlResourceParser.getLineNumber());
                                    }
                                    entry.propertySet.load(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case 5:
                                    if (entry == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint "
                                                + xmlResourceParser.getLineNumber());
                                    }
                                    entry.transform.load(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case 6:
                                    if (entry == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint "
                                                + xmlResourceParser.getLineNumber());
                                    }
                                    entry.layout.load(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case 7:
                                    if (entry == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint "
                                                + xmlResourceParser.getLineNumber());
                                    }
                                    entry.motion.load(context, Xml.asAttributeSet(xmlResourceParser));
                                    break;
                                case 8:
                                case 9:
                                    if (entry == null) {
                                        throw new RuntimeException("XML parser error must be within a Constraint "
                                                + xmlResourceParser.getLineNumber());
                                    }
                                    CustomAttributes.parse(context, xmlResourceParser, entry.customAttributes);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        xmlResourceParser.getName();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((SparseArray) this.holder).put(identifier, constraintSet);
            break;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 16: {
                final GoalVariable variable = (GoalVariable) this.target;
                String s = "";
                if (variable != null) {
                    for (int n = 0; n < 9; n++) {
                        s = StringUtil.builder(s).append(((GoalVariable) this.target).strengths[n]).append(" ").toString();
                    }
                }
                return s + "] " + (GoalVariable) this.target;
            }
            default:
                return super.toString();
        }
    }
    */
}
