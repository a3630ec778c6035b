/*
 * Holds two flags, both true by default and read through final getters, that tell whether the
 * with-name and without-name interactions apply.
 */
package com.garrato.af_pub.plans.Interactions;

public class BasicInteraction {
    private boolean applyWithAudienceNameInteraction = true;
    private boolean applyWithoutAudienceNameInteraction = true;

    public final boolean isApplyWithAudienceNameInteraction() {
        return applyWithAudienceNameInteraction;
    }

    public final boolean isApplyWithoutAudienceNameInteraction() {
        return applyWithoutAudienceNameInteraction;
    }
}
