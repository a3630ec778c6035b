/*
 * Puts OCR boxes in reading order using only each box's first point. A copy of the list is sorted
 * by y and then x. An insertion-style pass then moves a box left past each neighbour whose y is
 * within ROW_THRESHOLD_Y and whose x is larger. The class keeps no mutable state.
 */
package com.brirerex.ocr.postprocess;

import com.brirerex.ocr.model.OCRBox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts OCR boxes in reading order (top-to-bottom, left-to-right within same row).
 */
public final class BoxSorter {

    /**
     * The comparison against this is strict and uses the same units as the point coordinates.
     */
    private static final float ROW_THRESHOLD_Y = 10f;

    private BoxSorter() { }

    public static final BoxSorter INSTANCE = new BoxSorter();

    public List<OCRBox> sortInReadingOrder(List<OCRBox> boxes) {
        // Lists of zero or one box are returned as the same object, not copied.
        if (boxes.size() <= 1) return boxes;

        List<OCRBox> result = new ArrayList<>(boxes);

        Comparator<OCRBox> byY = Comparator.comparingDouble(BoxSorter::keyY);
        Comparator<OCRBox> byX = Comparator.comparingDouble(BoxSorter::keyX);
        result.sort(byY.thenComparing(byX));

        // Insertion-sort style pass: pull boxes in the same row into left-to-right order
        for (int i = 0; i < result.size() - 1; i++) {
            // Example: after the y sort, A(x=50, y=0) comes before B(x=10, y=5). Since dy=5<10 and
            // 10<50, they swap to B, A. The walk stops at the first pair left in place.
            for (int j = i; j >= 0; j--) {
                OCRBox current = result.get(j + 1);
                OCRBox prev = result.get(j);
                float dy = Math.abs(current.getPoints().get(0).y - prev.getPoints().get(0).y);
                if (dy < ROW_THRESHOLD_Y && current.getPoints().get(0).x < prev.getPoints().get(0).x) {
                    result.set(j, current);
                    result.set(j + 1, prev);
                } else break;
            }
        }

        return result;
    }

    private static final float keyY(OCRBox b) { return b.getPoints().get(0).y; }
    private static final float keyX(OCRBox b) { return b.getPoints().get(0).x; }
}
