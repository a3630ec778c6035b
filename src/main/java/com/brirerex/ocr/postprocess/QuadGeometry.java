/*
 * Puts the four unordered corners of a rotated rectangle in top-left, top-right, bottom-right,
 * bottom-left order by splitting them by x into a left and a right pair, then by y within each
 * pair.
 */
package com.brirerex.ocr.postprocess;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.opencv.core.Point;

/**
 * DB 后处理阶段共享的四角点几何工具
 */
public final class QuadGeometry {
    public static final QuadGeometry INSTANCE = new QuadGeometry();

    private QuadGeometry() {}

    /**
     * 把 minAreaRect 返回的四角点 (无序) 排成 [TL, TR, BR, BL]
     *
     * 先按 x 排序分出左右两组，每组内 y 较小的为上、较大的为下
     */
    public final List<Point> orderMinAreaRectPoints(Point[] points) {
        Point[] sorted = points;
        if (points.length != 0) {
            // Sorting a copy leaves the caller's array in its original order; indexes 0 to 3 are
            // read afterwards, so at least four points are required.
            sorted = Arrays.copyOf(points, points.length);
            if (sorted.length > 1) {
                Arrays.sort(sorted, Comparator.comparingDouble((Point p) -> p.x));
            }
        }
        List<Point> sortedList = Arrays.asList(sorted);

        Point topLeft;
        Point bottomLeft;
        // Example: sorted (0,0),(0,5),(10,5),(10,0) gives TL (0,0) and BL (0,5), then TR (10,0)
        // and BR (10,5); on equal y, index 1 becomes the top.
        if (sortedList.get(1).y > sortedList.get(0).y) {
            topLeft = sortedList.get(0);
            bottomLeft = sortedList.get(1);
        } else {
            topLeft = sortedList.get(1);
            bottomLeft = sortedList.get(0);
        }

        Point topRight;
        Point bottomRight;
        if (sortedList.get(3).y > sortedList.get(2).y) {
            topRight = sortedList.get(2);
            bottomRight = sortedList.get(3);
        } else {
            topRight = sortedList.get(3);
            bottomRight = sortedList.get(2);
        }

        return CollectionsKt.listOf(new Point[]{topLeft, topRight, bottomRight, bottomLeft});
    }
}
