// Stand-in for the Paddle OCR model inference (weights not served): see the class comment below.
package com.brirerex.ocr.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Paddle model inference (the PP-OCR detection and recognition models and the character
 * dictionary of the recognition config), whose weights can't be had. It takes the same tensors as the
 * models and answers from the image itself: detection marks dark pixels, smeared along the row so that
 * the glyphs of a line join; recognition counts the separate dark runs across the crop and returns
 * logits that CTC-decode to that count in decimal digits. Everything around it (pre-processing, the DB
 * post-process, cropping, CTC decoding) is the project's real code.
 */
final class PaddleInference {

    /** Row smear of the detection map, in pixels of the detection input. */
    private static final int SMEAR = 6;
    private static final double[] DET_MEAN = {0.485, 0.456, 0.406};
    private static final double[] DET_STD = {0.229, 0.224, 0.225};
    /** The recognition model's time steps: one per 8 input columns. */
    private static final int REC_STRIDE = 8;

    private final List<String> characters = new ArrayList<>();

    PaddleInference(Context context, int numThreads, String detModelAssetPath, String recModelAssetPath,
                    String recConfigAssetPath) {
        for (char c = '0'; c <= '9'; c++) characters.add(String.valueOf(c));
    }

    List<String> characterList() {
        return characters;
    }

    /** Input [1, 3, H, W] normalized with the ImageNet mean/std; output the [1, 1, H, W] probability map. */
    float[] runDet(float[] input, long[] shape) {
        int h = (int) shape[2];
        int w = (int) shape[3];
        int hw = h * w;
        float[] out = new float[hw];
        for (int y = 0; y < h; y++) {
            int lastDark = -SMEAR - 1;
            // Left to right, then right to left: a pixel is text when a dark pixel lies within SMEAR.
            for (int x = 0; x < w; x++) {
                if (isDarkDet(input, hw, y * w + x)) lastDark = x;
                if (x - lastDark <= SMEAR) out[y * w + x] = 1f;
            }
            int nextDark = w + SMEAR + 1;
            for (int x = w - 1; x >= 0; x--) {
                if (isDarkDet(input, hw, y * w + x)) nextDark = x;
                if (nextDark - x <= SMEAR) out[y * w + x] = 1f;
            }
        }
        return out;
    }

    private static boolean isDarkDet(float[] input, int hw, int i) {
        double sum = 0;
        for (int c = 0; c < 3; c++) sum += input[c * hw + i] * DET_STD[c] + DET_MEAN[c];
        return sum / 3 < 0.5;
    }

    /** Output shape [1, W / 8, 1 + characters] for a [1, 3, H, W] recognition input. */
    long[] recOutputShape(long[] inputShape) {
        return new long[]{1L, inputShape[3] / REC_STRIDE, characters.size() + 1};
    }

    /** Input [1, 3, H, W] scaled to [-1, 1], padding 0; output the flat [1, T, C] class probabilities. */
    float[] runRec(float[] input, long[] shape) {
        int h = (int) shape[2];
        int w = (int) shape[3];
        int hw = h * w;
        int runs = 0;
        boolean inRun = false;
        for (int x = 0; x < w; x++) {
            boolean ink = false;
            for (int y = 0; y < h && !ink; y++) {
                int i = y * w + x;
                ink = (input[i] + input[hw + i] + input[2 * hw + i]) / 3 < 0;
            }
            if (ink && !inRun) runs++;
            inRun = ink;
        }
        String text = String.valueOf(runs);
        long[] outShape = recOutputShape(shape);
        int steps = (int) outShape[1];
        int classes = (int) outShape[2];
        float[] out = new float[steps * classes];
        for (int t = 0; t < steps; t++) {
            // Odd steps carry the digits in turn, the others the blank (class 0), so repeats survive.
            int k = t / 2;
            int cls = t % 2 == 1 && k < text.length() ? characters.indexOf(text.substring(k, k + 1)) + 1 : 0;
            for (int c = 0; c < classes; c++) out[t * classes + c] = c == cls ? 0.9f : 0.1f / (classes - 1);
        }
        return out;
    }

    void close() {
        characters.clear();
    }
}
