/*
 * Holds a plan's script blocks along with a rewrite ratio, an interval between blocks, a time
 * report interval and a format version. A block is added only when its name is non-empty and not
 * already used, so names act as keys for lookup and removal, while type lookup accepts only the
 * four predefined types. Aggregate reads walk the blocks in list order, and getSortedScriptsBlocks
 * reorders that list in place.
 */
package com.garrato.af_pub.plans.scripts;

import android.text.TextUtils;

import app.common.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PlanScriptsInfo {
    /**
     * A new instance starts at PREV_VERSION_ZERO, and upgradeToCurrentVersion moves it straight to
     * CURRENT_VERSION.
     */
    public static final int PREV_VERSION_ZERO = 0;
    public static final int PREV_VERSION_ONE = 1;
    public static final int CURRENT_VERSION = 2;

    final List<BasicScripts<?>> scriptsBlocks;
    private float rewriteRatio;
    private int blocksInterval;
    private int version;

    private int timeReportInterval = -1;

    public PlanScriptsInfo() {
        version = PREV_VERSION_ZERO;
        scriptsBlocks = new ArrayList<>();
        rewriteRatio = 0;
        blocksInterval = 1;
    }

    public final void addScriptsBlock(BasicScripts scripts) {
        // A null block throws NullPointerException here, and a block with a null or empty name is
        // dropped without notice.
        if (TextUtils.isEmpty(scripts.getName())) {
            return;
        }

        // Duplicates are judged by name alone, so a later block with a name already in use is
        // ignored even when its type differs.
        if (scriptsBlocks.stream().anyMatch(scriptsBlock -> scripts.getName().equals(scriptsBlock.getName())))
            return;
        scriptsBlocks.add(scripts);
    }

    public final void removeScriptsBlock(String scriptName) {
        if (TextUtils.isEmpty(scriptName))
            return;
        scriptsBlocks.removeIf(scriptsBlock -> scriptName.equals(scriptsBlock.getName()));
    }

    /**
     * Returns script texts, not tags: the filtered scripts of each block that has at least one
     * script and a weight above 0, in list order.
     */
    public final String[] getActiveTags() {
        List<String> result = new ArrayList<>();
        String[] scripts;
        for (BasicScripts<?> scriptsBlock : scriptsBlocks) {
            if (scriptsBlock.getScriptCount() > 0 && scriptsBlock.getWeight() > 0) {
                scripts = scriptsBlock.getFilteredScripts();
                if (scripts != null)
                    result.addAll(Arrays.asList(scripts));
            }
        }

        return AppUtils.listToArray(result);
    }

    public final String[] getProductDescriptionTags() {
        // Type 2 is the product description type, and the cast throws ClassCastException if the
        // block of that type is a different subclass.
        BasicScripts scripts = getScriptsBlockByType(2);
        return scripts != null ? ((ProductDescriptionScripts) scripts).getScriptTags() : null;
    }

    public final BasicScripts[] getSortedScriptsBlocks() {
        // The stored list is sorted in place, so later walks follow the new order, and because
        // List.sort is stable, blocks with equal orders keep their relative positions.
        scriptsBlocks.sort(Comparator.comparingInt(BasicScripts::getOrder));
        return AppUtils.listToArray(scriptsBlocks);
    }

    // Product description tags are skipped; the no tag token is only returned when noTagContained is true
    public final String[] getTags(boolean noTagContained) {
        String[] scriptTags;
        String tag;
        List<String> tags = new ArrayList<>();
        // For example, blocks tagged [a, NO_TAG_DISPLAY_NAME] and [a, b] give [a, b] when
        // noTagContained is false and [a, NO_TAG_DISPLAY_NAME, b] when it is true.
        for (BasicScripts<?> scriptsBlock : scriptsBlocks) {
            if (scriptsBlock.getType() == BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC)
                continue;
            scriptTags = scriptsBlock.getScriptTags();
            if (scriptTags != null) {
                for (String scriptTag : scriptTags) {
                    tag = scriptTag;
                    if (!TextUtils.isEmpty(tag)
                            && (!BasicScripts.NO_TAG_DISPLAY_NAME.equals(tag) || noTagContained)
                            && !tags.contains(tag))
                        tags.add(tag);
                }
            }
        }
        return AppUtils.listToArray(tags);
    }

    public final int getBlocksInterval() {
        return blocksInterval;
    }

    /**
     * An empty plan counts as ERROR. Each block is rated on its filtered scripts, WARN replaces OK
     * through enum order, and the first ERROR is returned at once.
     */
    public final ScriptsStatus getStatus() {
        if (scriptsBlocks.isEmpty()) {
            return ScriptsStatus.ERROR;
        }

        ScriptsStatus scriptsStatus = ScriptsStatus.OK;
        ScriptsStatus expressionStatus;

        for (BasicScripts<?> scriptsBlock : scriptsBlocks) {
            expressionStatus = scriptsBlock.getStatus(true);

            if (expressionStatus == ScriptsStatus.ERROR) {
                return expressionStatus;
            } else if (expressionStatus.compareTo(scriptsStatus) > 0) {
                scriptsStatus = expressionStatus;
            }
        }

        return scriptsStatus;
    }

    public final float getRewriteRatio() {
        return rewriteRatio;
    }

    public final BasicScripts getScriptsBlockByName(String queryName) {
        if (scriptsBlocks.isEmpty() || TextUtils.isEmpty(queryName)) {
            return null;
        }
        for (BasicScripts<?> scriptsBlock : scriptsBlocks) {
            if (queryName.equals(scriptsBlock.getName())) {
                return scriptsBlock;
            }
        }
        return null;
    }

    public final BasicScripts getScriptsBlockByType(int type) {
        // Only types 1 to 4 are accepted, so the auto QA type 5 and the custom type 999 throw
        // IllegalArgumentException rather than returning null. The first matching block wins,
        // because types are not kept unique.
        if (type != BasicScripts.PREDEFINED_SCRIPT_TYPE_TRANSITION && type != BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC && type != BasicScripts.PREDEFINED_SCRIPT_TYPE_PROMOTION && type != BasicScripts.PREDEFINED_SCRIPT_TYPE_AFTER_SALE)
            throw new IllegalArgumentException("Unsupported scripts block type!");

        for (BasicScripts<?> scriptsBlock : scriptsBlocks) {
            if (scriptsBlock.getType() == type)
                return scriptsBlock;
        }
        return null;
    }

    public final String[] getProductDescriptionActivatedTags() {
        ProductDescriptionScripts scripts = (ProductDescriptionScripts) getScriptsBlockByType(BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC);
        // Reads the package-visible field directly and gives null when there is no such block or
        // no tags have been activated.
        return scripts != null ? scripts.activatedTags : null;
    }

    public final int getTimeReportInterval() {
        return timeReportInterval;
    }

    public final int getTotalScriptCount() {
        if (scriptsBlocks.isEmpty())
            return 0;
        int result = 0;
        for (BasicScripts<?> scriptsBlock : scriptsBlocks) {
            result += scriptsBlock.getScriptCount();
        }
        return result;
    }

    public final int getVersion() {
        return version;
    }

    public final void setBlocksInterval(int blocksInterval) {
        this.blocksInterval = blocksInterval;
    }

    public final void upgradeToCurrentVersion() {
        this.version = CURRENT_VERSION;
    }

    /**
     * The order OK, WARN, ERROR runs from least to most severe, and getStatus depends on it
     * through compareTo.
     */
    public enum ScriptsStatus {
        OK, WARN, ERROR, DEFAULT
    }
}
