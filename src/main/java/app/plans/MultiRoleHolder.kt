package app.plans

import app.callbacks.ScriptGenerationRunnable
import app.callbacks.ScriptListAdapter
import app.callbacks.ScriptViewHolder

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garrato.af_pub.activity.EditScriptsActivity
import com.garrato.af_pub.plans.PlanAbstract
import com.garrato.af_pub.plans.PlanDetails
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo
import com.garrato.af_pub.utils.StoreTempManager.StoreTemplate

import base.BaseActivity

import app.common.AppUtils
import app.common.AudioListener
import app.common.Logger
import app.common.CustomizeStore
import app.common.TagItem

/* Out of the build: imports of the library-internal roles, types the project lacks
import app.collection.SimpleMap

import app.codec.CodecAdapter
import app.codec.CodecAdapterFactory
import app.codec.CodecCallback
import app.codec.CodecInfo
import app.codec.ThreadSupplier

import app.loader.LoaderViewModel

import app.actionview.SupportActionMode

import app.menu.ActionMenu
import app.menu.ActionMenuWrapper

import app.font.EdgeInsets
import app.font.FontRequestCallback
import app.fonttask.TypefaceRunnable
import app.fontresult.FailureRunnable
import app.fontresult.TypefaceResult
*/
import androidx.core.graphics.Insets

/* Out of the build: imports of the library-internal roles, types the project lacks
import app.apps.AppRegistry

import app.recycler.BoundsCallback

import app.media.CodecConfiguration

import app.extractor.SectionHandler

import app.bits.BitReader

import app.decoder.Counters

import app.output.OutputSink

import app.source.SourceHandle
*/
import app.platform.PlatformNames

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream

/**
 * Each constructor gives primary and secondary a different meaning and sets kind to match. Methods
 * cast the slots to the types their role expects, so calling a method on a holder built by another
 * constructor throws ClassCastException.
 */
class MultiRoleHolder : AudioListener {
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(first: Any?, kind: Int, second: Any?) {
        this.kind = kind
        primary = first
        secondary = second
    }

    constructor(second: Any?, first: Any?, kind: Int, swapped: Boolean) {
        this.kind = kind
        secondary = second
        primary = first
    }

    constructor(activity: BaseActivity) {
        kind = 15
        primary = activity.getSharedPreferences("StoreTemplates", Context.MODE_PRIVATE)
        secondary = Gson()
    }

    /* Out of the build: androidx LoaderManager internals (LoaderViewModel lookup)
    /**
     * Looks up the LoaderViewModel under the provider's default key prefix plus its canonical
     * name. An existing instance is reused. Only a missing value or one of another class gets
     * replaced.
     */
    constructor(owner: LifecycleOwner, store: ViewModelStore) {
        kind = 8
        primary = owner
        val defaultExtras: BaseExtras = EmptyExtras.instance
        val canonicalName: String = LoaderViewModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val key: String = "androidx.lifecycle.ViewModelProvider.DefaultKey:".plus(canonicalName)
        val viewModelClass = LoaderViewModel::class.java
        val viewModels = store.a as LinkedHashMap<String, ViewModel>
        var viewModel = viewModels.get(key) as ViewModel?
        if (!viewModelClass.isInstance(viewModel)) {
            val extras: MutableMap<Any?, Any?> = LinkedHashMap<Any?, Any?>()
            extras.putAll(defaultExtras.map)
            extras.put(M_2.b, key)
            val created: ViewModel = try {
                LoaderViewModel()
            } catch (e: AbstractMethodError) {
                LoaderViewModel()
            }
            viewModel = created
            val previous = viewModels.put(key, created)
            // A value displaced from the store gets its a() call, so no replaced model is left
            // unhandled.
            if (previous != null) {
                previous.a()
            }
        }
        secondary = viewModel as LoaderViewModel?
    }

    */
    constructor(manager: FragmentManager) {
        kind = 9
        primary = CopyOnWriteArrayList<Any?>()
        secondary = manager
    }

    /**
     * Keeps the application context, so the shared instance does not hold on to an Activity.
     */
    constructor(context: Context) {
        kind = 10
        primary = context.getApplicationContext()
    }

    constructor() {
        kind = 14
        primary = HashMap<Any?, Any?>()
    }

    /**
     * Colors and offsets are parallel lists. The offsets list must be at least as long as the
     * colors list, and the elements must be Int and Float, or this throws.
     */
    constructor(colors: ArrayList<*>, offsets: ArrayList<*>) {
        kind = 1
        val count: Int = colors.size
        val p1 = IntArray(count)
        val o1 = FloatArray(count)
        for (index in 0 until count) {
            p1[index] = colors[index] as Int
            o1[index] = offsets[index] as Float
        }
        primary = p1
        secondary = o1
    }

    /**
     * Two stops at offsets 0 and 1.
     */
    constructor(startColor: Int, endColor: Int) {
        kind = 1
        primary = intArrayOf(startColor, endColor)
        secondary = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Three stops at offsets 0, 0.5 and 1.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 1
        primary = intArrayOf(startColor, centerColor, endColor)
        secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /* Out of the build: constructors and members of library-internal roles (media3, RecyclerView, Alipay RPC)
    constructor(handle: SourceHandle) {
        kind = 20
        secondary = handle
    }

    constructor(trackSet: EmptyTrackSet, indices: IntArray) {
        kind = 13
        primary = MediaSourceFactory.copyOf(trackSet)
        secondary = indices
    }

    /**
     * One 4-byte buffer is reused for every entry read in consume.
     */
    constructor(client: ApiClient) {
        kind = 12
        secondary = client
        primary = BitReader(4, ByteArray(4))
    }

    fun dump(prefix: String, writer: PrintWriter) {
        val loaders = (secondary as LoaderViewModel).loaders
        if (loaders.size > 0) {
            writer.print(prefix)
            writer.println("Loaders:")
            if (loaders.size > 0) {
                if (loaders.values[0] != null) {
                    throw ClassCastException()
                }
                writer.print(prefix)
                writer.print("  #")
                writer.print(loaders.keys[0])
                writer.print(": ")
                throw NullPointerException()
            }
        }
    }

    /**
     * Scans children from fromIndex up to but not including toIndex, in either direction. When
     * both indices are equal, it returns null at once. The first child matching preferredFlags is
     * returned immediately. Otherwise the last child seen that matches acceptableFlags is
     * returned, or null. A zero flag value disables that test.
     */
    fun findViewInRange(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = primary as BoundsCallback
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptable: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child: View?
            when (callback.type) {
                0 -> child = callback.layoutManager.getChildAt(index)
                else -> child = callback.layoutManager.getChildAt(index)
            }
            val childStart = callback.getChildStart(child)
            val childEnd = callback.getChildEnd(child)
            // The single BoundFlags from the constructor is overwritten for every child, so calls
            // on one holder must not overlap.
            val flags = secondary as BoundFlags
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.boundsMatch()) {
                    return child
                }
            }
            // Each later match overwrites the earlier one, so the child nearest toIndex wins.
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.boundsMatch()) {
                    acceptable = child
                }
            }
            index += step
        }
        return acceptable
    }

    */
    /**
     * Loads plan_list.json on the first call only, while secondary is null. A missing, unreadable
     * or empty file gives an empty list. Later calls return the same cached list and do not reread
     * the disk.
     */
    fun getPlans(): List<PlanAbstract> {
        if ((secondary as ArrayList<*>?) == null) {
            secondary = ArrayList<PlanAbstract>()
            val plans = AppUtils.readJson(
                null,
                File((primary as Context).getFilesDir(), "plan_list.json").getAbsolutePath(),
                Array<PlanAbstract>::class.java
            ) as Array<PlanAbstract>?
            if (plans != null && plans.size > 0) {
                (secondary as ArrayList<PlanAbstract>).addAll(Arrays.asList(*plans))
            }
        }
        return secondary as ArrayList<PlanAbstract>
    }

    /**
     * Returns an array copy, so adding plans during iteration does not disturb the loop.
     */
    fun getPlanArray(): Array<PlanAbstract> {
        val plans = getPlans()
        val empty = arrayOf<PlanAbstract>()
        return (plans as ArrayList<PlanAbstract>).toArray(empty)
    }

    /**
     * Returns the details of the first plan whose id matches, or null.
     */
    fun findPlanDetails(id: String?): PlanDetails? {
        for (plan in getPlanArray()) {
            if (plan.getId().equals(id)) {
                return plan.getDetails()
            }
        }
        return null
    }

    /**
     * The copy is taken once, and later changes to primary are not seen while the cached map
     * remains. The result is unmodifiable.
     */
    @Synchronized
    fun getSnapshot(): Map<*, *> {
        if ((secondary as Map<*, *>?) == null) {
            secondary = Collections.unmodifiableMap(HashMap<Any?, Any?>(primary as HashMap<Any?, Any?>))
        }
        return secondary as Map<*, *>
    }

    fun loadTemplates(): List<StoreTemplate> {
        val json = (primary as SharedPreferences).getString("templates", "")
        val type: Type = TypeToken.getParameterized(ArrayList::class.java, StoreTemplate::class.java).getType()
        // Gson returns null for the empty default string, so a missing preference yields a new
        // empty list.
        val templates: List<StoreTemplate>? = (secondary as Gson).fromJson(json, type)
        return templates ?: ArrayList<StoreTemplate>()
    }

    /**
     * The platform becomes "unknown" when the name or platform is null, or when the registry lacks
     * the platform. The name gets a fixed suffix.
     */
    fun importPlan(details: PlanDetails) {
        val name = details.getDisplayName()
        val appKey = details.getPlatformID()
        if (name == null || appKey == null || PlatformNames.find(appKey) == null) {
            details.setPlatformID("unknown")
        }
        details.setDisplayName((name ?: "") + "-导入")
        val info: PlanScriptsInfo = details.getScriptsInfo()
        val tags = info.getTags(false)
        val tagManager = CustomizeStore.getInstance(primary as Context)
        if (tags != null && tags.size != 0) {
            val items = tagManager.loadTagItems() as MutableList<TagItem>
            val known = HashSet<String>()
            for (item in items) {
                known.add(item.text.trim())
            }
            val added = ArrayList<String>()
            // Tags are trimmed, and blank ones are skipped. Duplicates are dropped both against
            // existing tag names and within this import.
            for (tag in tags) {
                if (tag != null && !tag.trim().isEmpty()) {
                    val trimmed = tag.trim()
                    if (!known.contains(trimmed) && !added.contains(trimmed)) {
                        added.add(trimmed)
                        known.add(trimmed)
                    }
                }
            }
            // Tag ids are taken in import order, and the tag list is rewritten only when at least
            // one tag is new. The plan is added whether or not any tags were added.
            if (!added.isEmpty()) {
                for (tag in added) {
                    val id = tagManager.nextTagId()
                    val item = TagItem(tag)
                    item.id = id
                    items.add(item)
                }
                val json = (tagManager.gson as Gson).toJson(items)
                (tagManager.preferences as SharedPreferences).edit().putString("customize_tag_items", json).apply()
                tagManager.saveTags()
                added.size
            }
        }
        addPlan(details)
    }

    /* Out of the build: RecyclerView ViewBoundsCheck internals
    fun isViewInBounds(view: View): Boolean {
        val callback = primary as BoundsCallback
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val childStart = callback.getChildStart(view)
        val childEnd = callback.getChildEnd(view)
        val flags = secondary as BoundFlags
        flags.parentStart = parentStart
        flags.parentEnd = parentEnd
        flags.childStart = childStart
        flags.childEnd = childEnd
        flags.flags = 24579
        return flags.boundsMatch()
    }

    */
    /**
     * Each call creates a new random id and a new files path, so importing the same details twice
     * creates two plans.
     */
    fun addPlan(details: PlanDetails) {
        val plans = getPlans()
        val id = UUID.randomUUID().toString()
        val path = (primary as Context).getFilesDir().getAbsolutePath() + "/plan_details/" + id + "/details.json"
        val plan = PlanAbstract(id, details.getDisplayName(), details.getPlatformID(), path, details)
        (plans as ArrayList<PlanAbstract>).add(plan)
        updatePlan(details)
    /* Out of the build: AppCompat action-mode and font-result callbacks under obfuscated names
    }

    /**
     * The callback is told first. Then the pending popup post is removed, any running fade is
     * replaced, the mode is cleared and insets are requested before the delegate is notified.
     */
    fun onDestroyActionMode(mode: SupportActionMode) {
        val dispatcher = primary as CallDispatcher
        val wrapped = dispatcher.wrapActionMode(mode)
        (dispatcher.callback as ActionMode.Callback).onDestroyActionMode(wrapped)
        val delegate = secondary as ActivityDelegate
        if (delegate.actionModePopup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showActionModePopup)
        }
        if (delegate.actionModeView != null) {
            // Cancelling the current fade first keeps two alpha animations from running on the
            // same view.
            val current = delegate.fadeAnimator
            if (current != null) {
                current.cancel()
            }
            val animator = ViewCompat.animate(delegate.actionModeView)
            animator.alpha(0.0f)
            delegate.fadeAnimator = animator
            animator.setListener(FadeListener(2, this))
        }
        delegate.actionMode = null
        val group = delegate.subDecor
        val animatorMap = ViewCompat.animatorMap
        InsetsHelper.requestApplyInsets(group)
        delegate.onActionModeFinished()
    }

    fun onPrepareActionMode(mode: SupportActionMode, menu: ActionMenu): Boolean {
        val group = (secondary as ActivityDelegate).subDecor
        val animatorMap = ViewCompat.animatorMap
        InsetsHelper.requestApplyInsets(group)
        val dispatcher = primary as CallDispatcher
        val wrapped = dispatcher.wrapActionMode(mode)
        val menus = dispatcher.menuCache as SimpleMap
        // One wrapper is cached per menu, so the callback receives the same Menu object on every
        // prepare.
        var wrappedMenu = menus.getOrDefault(menu, null) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = ActionMenuWrapper(dispatcher.context as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return (dispatcher.callback as ActionMode.Callback).onPrepareActionMode(wrapped, wrappedMenu)
    }

    /**
     * A result code of 0 means success. Any other code is forwarded to the failure path. Both are
     * posted to the handler, so the callback runs on that handler's thread.
     */
    fun onTypefaceResult(result: TypefaceResult) {
        val code = result.resultCode
        val handler = secondary as Handler
        val callback = primary as FontRequestCallback
        if (code == 0) {
            handler.post(TypefaceRunnable(callback, 2, result.typeface))
        } else {
            handler.post(FailureRunnable(code, 0, callback))
        }
    */
    }

    /**
     * Reads secondary directly, so getPlans must have loaded the list first; addPlan ensures this.
     * The details are marked dirty, so the plan file and then the whole list are written.
     */
    fun updatePlan(details: PlanDetails) {
        val id = details.getId()
        details.markDirty()
        for (plan in secondary as ArrayList<PlanAbstract>) {
            if (plan.getId().equals(id)) {
                plan.save()
                savePlans()
                return
            }
        }
        // Thrown when no plan in the loaded list has the id of these details.
        throw IllegalStateException("尝试保存的方案并不在PlanManager当前的方案例表中！")
    }

    /**
     * Rewrites the whole list. A write failure is only logged and reported as false.
     */
    fun savePlans(): Boolean {
        if (AppUtils.writeJson(null, getPlans(), File((primary as Context).getFilesDir(), "plan_list.json").getAbsolutePath())) {
            Logger.info("PlanManager", "Plans successfully saved to disk.")
            return true
        }
        Logger.error("PlanManager", "Error saving plans to disk")
        return false
    }

    /**
     * True only while secondary holds a value.
     */
    fun hasValue(): Boolean {
        return (secondary as Boolean?) != null
    }

    /* Out of the build: media3 TS PAT reader internals
    /**
     * The first byte must be 0 and the next byte must have its top bit set, or the whole buffer is
     * ignored. After six more skipped bytes, the rest is read as 4-byte entries: a 16-bit number,
     * 3 skipped bits, then a 13-bit id.
     */
    override fun consume(data: ParsableBytes) {
        if (data.readUnsignedByte() != 0) {
            return
        }
        if ((data.readUnsignedByte() and 0x80) == 0) {
            return
        }
        data.skipBytes(6)
        // Whole entries only. For example, 22 bytes left gives 5 entries, and the trailing 2 bytes
        // are never read.
        val programCount = data.bytesLeft() / 4
        var index = 0
        val client = secondary as ApiClient
        while (index < programCount) {
            val bits = primary as BitReader
            data.readBytes(bits.data, 0, 4)
            bits.setPosition(0)
            val programNumber = bits.readBits(16)
            bits.skipBits(3)
            // An entry numbered 0 has its 13-bit id skipped and registers nothing.
            if (programNumber == 0) {
                bits.skipBits(13)
            } else {
                val pid = bits.readBits(13)
                // An id that already has a reader is not registered again, so pendingCount grows
                // once per new id even if the id repeats.
                if (client.readers.get(pid) == null) {
                    client.readers.put(pid, RequestCallback(SectionHandler(client, pid)))
                    client.pendingCount++
                }
            }
            index++
        }
        // Runs after every entry is processed, so any reader under id 0 is dropped, including one
        // added by this loop.
        client.readers.remove(0)
    }

    */
    /**
     * Both slots are cleared, and kind is kept.
     */
    fun reset() {
        primary = null
        secondary = null
    }

    override fun onError() {
        val activity = (secondary as ScriptListAdapter).activity as EditScriptsActivity
        Toast.makeText(activity, "AI语音生成失败，请稍后再试。", Toast.LENGTH_SHORT).show()
    }

    /* Out of the build: media3 codec adapter factory internals
    /**
     * On any failure, the adapter is released if it was built, otherwise the bare codec is
     * released, and the exception is rethrown. The caller never receives a half-built codec.
     */
    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): CodecAdapter {
        val name = (configuration.codecInfo as CodecInfo).name
        var adapter: CodecAdapter? = null
        var codec: MediaCodec? = null
        try {
            Trace.beginSection("createCodec:$name")
            codec = MediaCodec.createByCodecName(name)
            val callback = CodecCallback(codec, (secondary as ThreadSupplier).get() as HandlerThread)
            adapter = CodecAdapter(
                codec,
                (primary as ThreadSupplier).get() as HandlerThread,
                callback,
                configuration.controller as ServiceContext?
            )
            Trace.endSection()
            // Flag 8 is passed only when there is no surface, the codec reports detached-surface
            // support, and the device runs API 35 or higher. In every other case the flag is 0.
            val surface = configuration.surface as Surface?
            val flags = if (surface == null
                && (configuration.codecInfo as CodecInfo).supportsDetachedSurface
                && Build.VERSION.SDK_INT >= 35
            ) 8 else 0
            CodecAdapter.configure(
                adapter,
                configuration.mediaFormat as MediaFormat?,
                surface,
                configuration.mediaCrypto as MediaCrypto?,
                flags
            )
            return adapter
        } catch (e: Exception) {
            // Once the adapter exists, it is released instead of the codec, so the codec is not
            // released twice.
            if (adapter == null) {
                if (codec != null) {
                    codec.release()
                }
            } else {
                adapter.release()
            }
            throw e
        }
    }

    fun postCounters(counters: Counters) {
        synchronized(counters) {}
        // With no handler set, the counters are dropped without being posted.
        val handler = primary as Handler?
        if (handler != null) {
            handler.post(TaskRunnable(this, 16, counters))
        }
    }

    fun dispatchOnFragmentActivityCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentActivityCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    */
    override fun onStarted(value: Int) {}

    /* Out of the build: FragmentManager lifecycle dispatch internals under obfuscated names
    fun dispatchOnFragmentAttached(onlyRecursive: Boolean) {
        val manager = secondary as FragmentManager
        val hostContext = manager.n.b
        val parent = manager.p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentAttached(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    */
    override fun onEmpty() {
        val activity = (secondary as ScriptListAdapter).activity as EditScriptsActivity
        Toast.makeText(activity, "语音点数不足，无法生成语音,建议您及时补足语音点数。", Toast.LENGTH_SHORT).show()
    }

    override fun onCancelled(value: Int) {}

    /* Out of the build: FragmentManager lifecycle dispatch internals under obfuscated names
    fun dispatchOnFragmentCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentDestroyed(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentDestroyed(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentDetached(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentDetached(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    */
    override fun onFileReady(result: String) {
        val holder = primary as ScriptViewHolder
        val adapter = secondary as ScriptListAdapter
        adapter.execute(ScriptGenerationRunnable(adapter, result, 0, holder, 0))
        holder.textView.setTextColor(-16777216)
        Toast.makeText(adapter.activity as EditScriptsActivity, "音频重新生成成功", Toast.LENGTH_SHORT).show()
    }

    /* Out of the build: FragmentManager lifecycle dispatch internals under obfuscated names
    fun dispatchOnFragmentPaused(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentPaused(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPreAttached(onlyRecursive: Boolean) {
        val manager = secondary as FragmentManager
        val hostContext = manager.n.b
        val parent = manager.p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentPreAttached(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentPreCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentPreCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    */
    override fun toString(): String {
        when (kind) {
            3 -> {
                return "Bounds{lower=" + (primary as Insets?) + " upper=" + (secondary as Insets?) + "}"
            }

            8 -> {
                val builder = StringBuilder(128)
                builder.append("LoaderManager{")
                builder.append(Integer.toHexString(System.identityHashCode(this)))
                builder.append(" in ")
                val owner = primary
                if (owner == null) {
                    builder.append("null")
                } else {
                    // Anonymous classes have an empty simple name, so the part of the full name
                    // after the last dot is used. For example, "com.x.Foo$1" becomes "Foo$1",
                    // giving "LoaderManager{1a2b in Foo$1{3c4d}}".
                    var simpleName = owner.javaClass.getSimpleName()
                    if (simpleName.length <= 0) {
                        simpleName = owner.javaClass.getName()
                        var lastIndexOf = simpleName.lastIndexOf('.')
                        if (lastIndexOf > 0) {
                            lastIndexOf++
                            simpleName = simpleName.substring(lastIndexOf)
                        }
                    }
                    builder.append(simpleName)
                    builder.append('{')
                    builder.append(Integer.toHexString(System.identityHashCode(owner)))
                }
                return builder.append("}}").toString()
            }

            else -> return super.toString()
        }
    }

    /* Out of the build: FragmentManager lifecycle dispatch internals under obfuscated names
    fun dispatchOnFragmentResumed(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentResumed(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentSaveInstanceState(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentSaveInstanceState(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentStarted(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentStarted(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentStopped(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentStopped(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentViewCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentViewCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchOnFragmentViewDestroyed(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentManager).p
        if (parent != null) {
            parent.h().k.dispatchOnFragmentViewDestroyed(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    */
    companion object {
        @JvmField
        var cachedInstance: MultiRoleHolder? = null

        @JvmField
        var instance: MultiRoleHolder? = null

        /**
         * Only the context from the first call is used. Later contexts are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): MultiRoleHolder {
            if (instance == null) {
                instance = MultiRoleHolder(context)
            }
            return instance!!
        }

        /**
         * Decodes the stream as UTF-8 in 4096-char chunks.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readStreamToString(stream: ZipInputStream): String {
            val stringBuilder = StringBuilder()
            val buffer = CharArray(4096)
            // Closing the reader also closes the zip stream, so no further entries can be read
            // from it afterwards.
            BufferedReader(
                InputStreamReader(
                    stream,
                    StandardCharsets.UTF_8
                )
            ).use { reader ->
                var charsRead: Int
                while (reader.read(buffer, 0, 4096).also { charsRead = it } != -1) {
                    stringBuilder.append(buffer, 0, charsRead)
                }
            }
            return stringBuilder.toString()
        }
    }
}
