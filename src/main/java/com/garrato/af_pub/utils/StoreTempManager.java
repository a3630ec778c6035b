package com.garrato.af_pub.utils;

/**
 * Holder of the store-template model. The templates are stored by the plan manager's store role
 * ({@code app.plans.MultiRoleHolder}) in the "StoreTemplates" preferences: a Gson list under
 * "templates" and the last id under "current_id".
 */
public final class StoreTempManager {

    private StoreTempManager() {
    }

    /** One store name used by the AI transition scripts. */
    public static final class StoreTemplate {
        public int id;
        public String storeName;
    }
}
