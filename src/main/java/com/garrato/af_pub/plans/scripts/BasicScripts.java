/*
 * Holds one named block of scripts of type T, with a type code, a display order, a weight, and
 * error and warning count limits. The default tag and filter logic reads each element as a String
 * array whose first entry is the text and whose getTagIndex() entry is the tag. Activated tags
 * narrow getFilteredScripts, and getStatus checks the full or filtered count against the two
 * limits. Subclasses may override the count, tag and weight methods.
 */
package com.garrato.af_pub.plans.scripts;

import android.text.TextUtils;

import app.common.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicScripts<T> {
    public static final String NO_TAG_DISPLAY_NAME = "无标签  ";

    public static final int PREDEFINED_SCRIPT_TYPE_TRANSITION = 1;
    public static final String PREDEFINED_SCRIPT_NAME_TRANSITION = "开场与暖场";
    public static final int PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC = 2;
    public static final String PREDEFINED_SCRIPT_NAME_PRODUCT_DESC = "商品讲解";
    public static final int PREDEFINED_SCRIPT_TYPE_PROMOTION = 3;
    public static final String PREDEFINED_SCRIPT_NAME_PROMOTION = "优惠促销";
    public static final int PREDEFINED_SCRIPT_TYPE_AFTER_SALE = 4;
    public static final String PREDEFINED_SCRIPT_NAME_AFTER_SALE = "售后";
    public static final int PREDEFINED_SCRIPT_TYPE_CUSTOMIZE = 999;
    public static final int PREDEFINED_SCRIPT_AUTO_QA = 5;
    public static final String PREDEFINED_SCRIPT_NAME_QA = "自动问答";

    /**
     * The error limits sit below the warn limits because getStatus checks the error limit first:
     * with the product description pair, 14 scripts is ERROR, 29 is WARN and 30 is OK.
     */
    public static final int SUGGESTED_SCRIPTS_WARN_LIMIT_PRODUCT_DESC = 30;
    public static final int SUGGESTED_SCRIPTS_WARN_LIMIT_ORDINARY = 20;
    public static final int SUGGESTED_SCRIPTS_ERROR_LIMIT_PRODUCT_DESC = 15;
    public static final int SUGGESTED_SCRIPTS_ERROR_LIMIT_ORDINARY = 10;

    /**
     * This list is null until the first insert, which builds a new ArrayList when needed, and
     * getScriptCount treats null as zero.
     */
    protected List<T> scripts;
    /**
     * It is package-visible so that PlanScriptsInfo can read a product description block's tags
     * directly, and null means no tag filter.
     */
    String[] activatedTags;
    private String name;
    private int type;
    private float weight;
    private int order;
    private int errorLimit;
    private int warnLimit;

    public BasicScripts(String name, int type, int order) {
        this(name, type, order, 1, 10, 20);
    }

    public BasicScripts(String name, int type, int order, float weight, int errorLimit, int warnLimit) {
        this.name = name;
        this.type = type;
        this.order = order;
        // The value goes through setWeight so that it is snapped and clamped. An overriding
        // setWeight runs here before the subclass's fields are assigned, which is why the auto QA
        // block checks for a null interaction.
        setWeight(weight);
        this.errorLimit = errorLimit;
        this.warnLimit = warnLimit;
    }

    public final void appendScripts(T[] scripts) {
        List<T> scriptsList = this.scripts;
        // The index is the current count, so new scripts go at the end, and a new list gives index
        // 0. A null array throws before the field is assigned.
        int index = getScriptCount();
        if (scriptsList == null) scriptsList = new ArrayList<>();
        scriptsList.addAll(index, Arrays.asList(scripts));
        this.scripts = scriptsList;
        AppUtils.listToArray(this.scripts);
    }

    public final void prependScripts(T[] scripts) {
        List<T> scriptsList = this.scripts;
        if (scriptsList == null) scriptsList = new ArrayList<>();
        // Inserting at 0 keeps the given order ahead of the existing scripts: [c] prepended with
        // [a, b] becomes [a, b, c].
        scriptsList.addAll(0, Arrays.asList(scripts));
        this.scripts = scriptsList;
        T[] result = AppUtils.listToArray(this.scripts);
    }

    /**
     * The index must lie between 0 and the count, and a script that is not Serializable fails the
     * cast with ClassCastException. In either case the field keeps its previous list.
     */
    public final void insertScript(int index, T script) {
        List<T> scriptsList = this.scripts;
        if (scriptsList == null) scriptsList = new ArrayList<>();
        // A single script must be serializable
        scriptsList.add(index, (T) (Serializable) script);
        this.scripts = scriptsList;
        T[] result = AppUtils.listToArray(this.scripts);
    }

    public final void appendScript(T script) {
        List<T> scriptsList = this.scripts;
        int index = getScriptCount();
        if (scriptsList == null) scriptsList = new ArrayList<>();
        // A single script must be serializable
        scriptsList.add(index, (T) (Serializable) script);
        this.scripts = scriptsList;
        T[] result = AppUtils.listToArray(this.scripts);
    }

    public int getScriptCount() {
        return scripts != null ? scripts.size() : 0;
    }

    public final void removeScriptsUpTo(int endIndex) {
        AppUtils.removeSubListToArray(0, endIndex, this.scripts);
    }

    public final T[] removeScriptAt(int index) {
        return AppUtils.removeSubListToArray(index, 1, this.scripts);
    }

    public final String[] getActivatedTags() {
        return activatedTags;
    }

    public final int getErrorLimit() {
        return errorLimit;
    }

    // The default implementation assumes that each script is a string array with 1st element being script itself
    // And the 2nd element being script tag
    public String[] getScriptTags() {

        if (scripts == null || scripts.isEmpty()) {
            return null;
        }

        T firstScript = scripts.get(0);
        // Not an array of strings
        if (!(firstScript instanceof String[])) {
            return null;
        }

        List<String> tags = new ArrayList<>();
        boolean noTagContained = false;
        String scriptTag;

        // Only the first element's type was checked, so every element is cast to a String array
        // here. Tags keep first-seen order without duplicates, and any null or empty tag adds a
        // single trailing NO_TAG_DISPLAY_NAME. For example, rows tagged a, empty, b, a give [a, b,
        // NO_TAG_DISPLAY_NAME].
        for (T script : scripts) {
            scriptTag = ((String[]) script)[getTagIndex()];

            if (TextUtils.isEmpty(scriptTag)) {
                noTagContained = true;
            } else {
                if (!tags.contains(scriptTag)) {
                    tags.add(scriptTag);
                }
            }
        }

        if (noTagContained) {
            tags.add(NO_TAG_DISPLAY_NAME);
        }

        return AppUtils.listToArray(tags);
    }

    public final String[] getFilteredScripts() {
        if (scripts == null || scripts.isEmpty())
            return null;
        // With no tag filter, the first entry of every row is returned in list order.
        if (activatedTags == null) {
            return Arrays.stream(AppUtils.listToArray(scripts))
                .map(scriptRow -> ((String[]) scriptRow)[0])
                .toArray(String[]::new);
        }

        List<String> activatedTagsList = Arrays.asList(activatedTags);
        // Listing the no-tag display name among the activated tags selects rows whose tag is null
        // or empty.
        boolean containsNoTagScript = activatedTagsList.contains(NO_TAG_DISPLAY_NAME);

        List<String> filteredScriptsList = new ArrayList<>();
        String[] scriptArray;
        String script;
        String tag;
        for (T scriptRow : scripts) {
            scriptArray = (String[]) scriptRow;
            script = scriptArray[0];
            tag = scriptArray[getTagIndex()];
            // For example, activated tags [a, NO_TAG_DISPLAY_NAME] keep rows tagged a and untagged
            // rows but drop rows tagged b, and an empty activated array keeps no row.
            if ((containsNoTagScript && TextUtils.isEmpty(tag)) || activatedTagsList.contains(tag)) {
                filteredScriptsList.add(script);
            }
        }
        return AppUtils.listToArray(filteredScriptsList);
    }

    public final String getName() {
        return name;
    }

    public final int getOrder() {
        return order;
    }

    public final T[] getScriptsArray() {
        return AppUtils.listToArray(scripts);
    }

    public final PlanScriptsInfo.ScriptsStatus getStatus(boolean byActivatedScripts) {
        // When byActivatedScripts is true, only scripts that pass the tag filter are counted, and
        // a null result counts as 0. With limits 10 and 20, a count of 5 gives ERROR, 12 gives
        // WARN and 25 gives OK.
        int size = byActivatedScripts ? (getFilteredScripts() != null ? getFilteredScripts().length : 0) : getScriptCount();
        if (size < errorLimit) {
            return PlanScriptsInfo.ScriptsStatus.ERROR;
        } else if (size < warnLimit) {
            return PlanScriptsInfo.ScriptsStatus.WARN;
        } else {
            return PlanScriptsInfo.ScriptsStatus.OK;
        }
    }

    // It assumes that tags are always stored in the 2nd place
    // Override it if this assumption is not true
    public int getTagIndex() {
        return 1;
    }

    public final int getType() {
        return type;
    }

    public final int getWarnLimit() {
        return warnLimit;
    }

    public float getWeight() {
        return weight;
    }

    public final void setActivatedTags(String[] activatedTags) {
        this.activatedTags = activatedTags;
    }

    public final void setErrorLimit(int errorLimit) {
        this.errorLimit = errorLimit;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setWarnLimit(int warnLimit) {
        this.warnLimit = warnLimit;
    }

    /**
     * Values within 1e-6 of 0 or 1 snap to exactly 0 or 1, and negatives clamp to 0 with no upper
     * bound: 1e-7 becomes 0, -3 becomes 0, and 2.5 stays 2.5.
     */
    public void setWeight(float weight) {
        if (Math.abs(weight) < 0.000001f) {
            weight = 0;
        } else if (Math.abs(weight - 1) < 0.000001f) {
            weight = (float) 1.0;
        } else {
            weight = Math.max(0, weight);
        }
        this.weight = weight;
    }
}
