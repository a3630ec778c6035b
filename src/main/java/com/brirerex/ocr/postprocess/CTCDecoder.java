package com.brirerex.ocr.postprocess;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Greedy CTC (Connectionist Temporal Classification) decoder.
 *
 * Class 0 of each timestep is the blank; class c maps to characterList[c - 1].
 * Repeated classes are collapsed and blanks are dropped. Each result pairs the
 * decoded text with the mean probability of its kept characters.
 */
public final class CTCDecoder {

    private static final int BLANK_IDX = 0;

    public static final CTCDecoder INSTANCE = new CTCDecoder();

    private CTCDecoder() {}

    /**
     * shape is read as [batch, seqLen, numClasses] and output as a flat row-major array of that
     * size. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public List<Pair<String, Float>> decode(float[] output, long[] shape,
                                                          List<String> characterList) {
        List<Pair<String, Float>> results = new ArrayList<>();
        int batchSize = (int) shape[0];
        int seqLen = (int) shape[1];
        int numClasses = (int) shape[2];

        for (int batch = 0; batch < batchSize; batch++) {
            // Example: with seqLen 4 and numClasses 3, batch 1 starts at 1*4*3 = 12.
            int offset = batch * seqLen * numClasses;

            // ── Step 1: argmax at each timestep ──
            int[] maxIdx = new int[seqLen];
            float[] maxProb = new float[seqLen];
            for (int t = 0; t < seqLen; t++) {
                int base = offset + t * numClasses;
                int bestIdx = 0;
                float bestProb = output[base];
                for (int c = 1; c < numClasses; c++) {
                    // Strict > keeps the lowest index on ties, so a tie with class 0 yields the
                    // blank.
                    if (output[base + c] > bestProb) {
                        bestProb = output[base + c];
                        bestIdx = c;
                    }
                }
                maxIdx[t] = bestIdx;
                maxProb[t] = bestProb;
            }

            // ── Step 2: collapse repeats and drop blanks ──
            ArrayList<Float> scores = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            // -1 matches no class, so the first non-blank timestep is always kept.
            int prevIdx = -1;
            for (int t = 0; t < seqLen; t++) {
                int c = maxIdx[t];
                if (c == BLANK_IDX) {
                    // A blank resets prevIdx, so classes 3,3,0,3 decode to two characters, not
                    // one.
                    prevIdx = c;
                    continue;
                }
                if (c == prevIdx) {
                    prevIdx = c;
                    continue;
                }
                prevIdx = c;
                int ci = c - 1;  // labels are shifted by one because class 0 is the blank
                // Classes beyond characterList are dropped and add no score.
                if (ci >= 0 && ci < characterList.size()) {
                    sb.append(characterList.get(ci));
                    scores.add(maxProb[t]);
                }
            }

            // With no kept characters, the text is empty and the score stays 0.
            float avgScore = 0f;
            if (!scores.isEmpty()) {
                double sum = 0;
                int count = 0;
                for (Float s : scores) {
                    sum += s;
                    if (++count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                avgScore = (float) (count == 0 ? Double.NaN : sum / count);
            }
            results.add(new Pair<>(sb.toString(), avgScore));
        }

        return results;
    }
}
