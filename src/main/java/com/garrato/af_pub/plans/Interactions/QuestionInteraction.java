/*
 * Holds question-and-answer pairs, word replacement pairs, and the switch and ratio for automatic
 * answering. Each pair maps several phrasings of a question to one answer, and pickRandomQa draws
 * a pair and then one phrasing from it.
 */
package com.garrato.af_pub.plans.Interactions;

import app.common.AppUtils;

import java.util.List;
import java.util.Random;

public class QuestionInteraction extends BasicInteraction {
    public static String ANSWER_WITH_AUDIENCE_NAME_TEMPLATE = "%s宝贝问，%s";
    public static String AUTO_RANDOM_QA_TEMPLATE = "有家人问，%s";

    public static class QAPair {
        public String[] questions;
        public String answer;
    }

    private List<QAPair> QAList;
    private List<ManyToOneStringPair> wordReplacementList;
    private boolean autoQAActivated = true;
    private float autoQARatio = (float) 0.5;

    public final int getQaCount() {
        return QAList != null ? QAList.size() : 0;
    }

    public final float getAutoQaRatio() {
        return autoQARatio;
    }

    public final QAPair[] getQaPairs() {
        return AppUtils.listToArray(QAList);
    }

    public final ManyToOneStringPair[] getWordReplacements() {
        return AppUtils.listToArray(wordReplacementList);
    }

    public final boolean isAutoQaActivated() {
        return autoQAActivated;
    }

    /**
     * Returns {question, answer}, or null when there are no pairs. For example, with 3 pairs
     * nextInt(3) picks one pair, then nextInt(questions.length) picks a phrasing. A pair with an
     * empty questions array makes nextInt throw IllegalArgumentException.
     */
    public final String[] pickRandomQa() {
        if (QAList == null || QAList.isEmpty()) {
            return null;
        }
        Random random = new Random();
        String[] result = new String[2];
        QAPair qaPair = QAList.get(random.nextInt(QAList.size()));
        result[0] = qaPair.questions[random.nextInt(qaPair.questions.length)];
        result[1] = qaPair.answer;
        return result;
    }

    /**
     * Values within 1e-6 of 0 or 1 snap to exactly those, and negatives clamp to 0 with no upper
     * cap: 0.9999995 becomes 1, -0.2 becomes 0, and 1.5 stays 1.5.
     */
    public final void setAutoQaRatio(float ratio) {
        if (Math.abs(ratio) < 0.000001f) {
            ratio = 0;
        } else if (Math.abs(ratio - 1) < 0.000001f) {
            ratio = 1;
        } else {
            ratio = Math.max(0, ratio);
        }
        this.autoQARatio = ratio;
    }

    public static class ManyToOneStringPair {
        public String one;
        public String[] many;
    }
}
