/*
 * `PlanDetails` holds one plan's settings: id, display name, platform, voice choices, voice switch
 * interval, dynamic voice flag, preset flag, scripts and interaction info. Gson reads and writes
 * it using a `PlanScriptsInfoAdapter` in `PlanAbstract` and in plan import. Dirty tracking
 * (`isDirty`, `markClean`) comes from `PlanDetailsBase`. The setters shown here only assign
 * fields.
 */
package com.garrato.af_pub.plans;

import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.details.PlanDetailsBase;

import app.platform.PlatformNames;

import java.io.Serializable;

public class PlanDetails extends PlanDetailsBase implements Serializable {
    /**
     * Defaults to 0 when the object is built with the constructor.
     */
    private int voiceSwitchIntervalInMinute = 0;
    /**
     * Boxed so that a value absent from parsed JSON can remain null; `isDynamicVoiceOn` then
     * reports true.
     */
    private Boolean dynamicVoiceOn = true;
    private String id;
    private String displayName;
    private String platformID;
    private final PlanScriptsInfo scriptsInfo = new PlanScriptsInfo();
    private final PlanInteractionInfo interactionInfo = new PlanInteractionInfo();
    private String voiceId;
    private String voiceName;
    private String secondaryVoice;
    private boolean isPreset;
    private String supplementaryVoiceId;

    /**
     * Used by `PlanAbstract.getDetails` as a fallback; the voice fields stay null and `isPreset`
     * stays false.
     */
    public PlanDetails(String id, String name, String platformID) {
        this.id = id;
        this.displayName = name;
        this.platformID = platformID;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean isDynamicVoiceOn() {
        // 未设置时默认开启
        return this.dynamicVoiceOn != null ? this.dynamicVoiceOn : true;
    }

    public String getId() {
        return this.id;
    }

    public PlanInteractionInfo getInteractionInfo() {
        return this.interactionInfo;
    }

    public String getPlatformID() {
        return this.platformID;
    }

    /**
     * Derived from `platformID` on each call through `PlatformNames`, rather than stored.
     */
    public String getPlatformLabel() {
        return PlatformNames.getLabel(this.platformID);
    }

    public PlanScriptsInfo getScriptsInfo() {
        return this.scriptsInfo;
    }

    public String getSecondaryVoice() {
        return this.secondaryVoice;
    }

    public String getSupplementaryVoiceId() {
        return this.supplementaryVoiceId;
    }

    public String getVoiceId() {
        return this.voiceId;
    }

    public String getVoiceName() {
        return this.voiceName;
    }

    public int getVoiceSwitchIntervalInMinute() {
        return this.voiceSwitchIntervalInMinute;
    }

    /**
     * `HomeFragmentPlan.refreshPlanList` uses this flag to keep the empty layout visible when the
     * only plan is a preset.
     */
    public boolean isPreset() {
        return this.isPreset;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setDynamicVoiceOn(boolean value) {
        this.dynamicVoiceOn = value;
    }

    /**
     * Called by the `PlanAbstract` constructor to align this id with the index entry.
     */
    public void setId(String value) {
        this.id = value;
    }

    public void setPlatformID(String value) {
        this.platformID = value;
    }

    /**
     * Sets the primary voice id, its name and the secondary voice together; `supplementaryVoiceId`
     * is left unchanged.
     */
    public void setVoiceInfo(String id, String name, String secondaryVoice) {
        this.voiceId = id;
        this.voiceName = name;
        this.secondaryVoice = secondaryVoice;
    }
}
