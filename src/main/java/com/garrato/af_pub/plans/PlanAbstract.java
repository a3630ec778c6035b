/*
 * `PlanAbstract` is an index entry for one plan: id, display name, platform ID and the path of its
 * JSON details file. It holds a cached `PlanDetails` that `getDetails` loads lazily. Loading
 * parses the file with Gson; details whose scripts are at version 2 are marked clean, while others
 * are upgraded and passed to `save`. If the file cannot be read, a new `PlanDetails` is built from
 * the cached fields. `save` writes the details only when they are dirty and then copies their name
 * and platform back into this object.
 */
package com.garrato.af_pub.plans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;

import app.platform.PlatformNames;

import app.common.AppUtils;

import java.io.File;

public class PlanAbstract {
    private final String id;
    private String displayName;
    private String platformID;
    private final String detailsPath;
    private long lastModifiedTime;
    /**
     * `transient` makes Gson skip this field by default, so serializing a `PlanAbstract` never
     * embeds the details.
     */
    private transient PlanDetails detailsObj;

    /**
     * When details are supplied, their id is overwritten with this entry's id, so the two always
     * agree.
     */
    public PlanAbstract(String id, String name, String platformID, String detailsPath,
                        PlanDetails details) {
        this.id = id;
        this.displayName = name;
        this.platformID = platformID;
        this.detailsPath = detailsPath;
        this.detailsObj = details;

        if (details != null) {
            details.setId(id);
        }
    }

    /**
     * Writes pretty-printed JSON to `detailsPath` only when the details are loaded and dirty.
     * `lastModifiedTime` is updated even when nothing is written.
     */
    public void save() {
        // 仅在详情有改动时写回文件
        if (this.detailsObj != null && this.detailsObj.isDirty()) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter())
                    .setPrettyPrinting()
                    .create();
            AppUtils.writeJson(gson, this.detailsObj, this.detailsPath);
            this.detailsObj.markClean();
            this.displayName = this.detailsObj.getDisplayName();
            this.platformID = this.detailsObj.getPlatformID();
        }

        this.lastModifiedTime = System.currentTimeMillis();
    }

    /**
     * Deletes the whole directory that contains the details file, not just the file. Clearing the
     * cache first means a later `getDetails` call goes back to the path.
     */
    public boolean deleteDetailsDir() {
        this.detailsObj = null;
        return AppUtils.deleteDirectoryByPath(new File(this.detailsPath).getParent());
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getId() {
        return this.id;
    }

    public long getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    /**
     * Example: a file whose scripts report version 1 is upgraded in memory and passed to `save`,
     * which writes it back only if the details are then dirty.
     */
    public PlanDetails getDetails() {
        if (this.detailsObj == null) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter())
                    .create();
            this.detailsObj = (PlanDetails) AppUtils.readJson(gson, this.detailsPath, PlanDetails.class);
            if (this.detailsObj != null) {
                PlanScriptsInfo scriptsInfo = this.detailsObj.getScriptsInfo();
                if (scriptsInfo.getVersion() == 2) {
                    this.detailsObj.markClean();
                } else {
                    scriptsInfo.upgradeToCurrentVersion();
                    this.save();
                }
            } else {
                // This fallback is not written to disk here; only the id, name and platform are
                // filled in.
                this.detailsObj = new PlanDetails(this.id, this.displayName, this.platformID);
            }
        }

        return this.detailsObj;
    }

    public File getDetailsFile() {
        return new File(this.detailsPath);
    }

    public String getPlatformID() {
        return this.platformID;
    }

    public String getPlatformLabel() {
        return PlatformNames.getLabel(this.platformID);
    }
}
