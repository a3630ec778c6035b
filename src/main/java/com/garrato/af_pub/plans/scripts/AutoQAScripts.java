/*
 * Presents a QuestionInteraction's pairs as a scripts block with no name, type 0 and order 0,
 * counting pairs as scripts and reporting no tags.
 */
package com.garrato.af_pub.plans.scripts;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

/* 自动问答脚本的 setWeight 不会设置脚本块本身的权重，而会设置 Interaction 中对应的 AutoQARatio，
   getWeight 也返回该 AutoQARatio。
 */
public class AutoQAScripts extends BasicScripts<Object> {
    private QuestionInteraction qi;

    protected AutoQAScripts() {
        super(null, 0, 0);
    }

    @Override
    public final int getScriptCount() {
        return qi.getQaCount();
    }

    @Override
    public final String[] getScriptTags() {
        return null;
    }

    @Override
    public final float getWeight() {
        return qi.getAutoQaRatio();
    }

    @Override
    public final void setWeight(float weight) {
        // The base constructor calls setWeight before qi is assigned, and without this guard
        // construction would throw.
        if (qi != null) {
            qi.setAutoQaRatio(weight);
        }
    }
}
