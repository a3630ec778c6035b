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

import androidx.core.graphics.Insets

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
        primary = activity.getSharedPreferences("StoreTemplates", 0)
        secondary = Gson()
    }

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
        details.setDisplayName(name + "-导入")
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

    override fun onStarted(value: Int) {}

    override fun onEmpty() {
        val activity = (secondary as ScriptListAdapter).activity as EditScriptsActivity
        Toast.makeText(activity, "语音点数不足，无法生成语音,建议您及时补足语音点数。", Toast.LENGTH_SHORT).show()
    }

    override fun onCancelled(value: Int) {}

    override fun onFileReady(result: String) {
        val holder = primary as ScriptViewHolder
        val adapter = secondary as ScriptListAdapter
        adapter.execute(ScriptGenerationRunnable(adapter, result, 0, holder, 0))
        holder.textView.setTextColor(-16777216)
        Toast.makeText(adapter.activity as EditScriptsActivity, "音频重新生成成功", Toast.LENGTH_SHORT).show()
    }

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
