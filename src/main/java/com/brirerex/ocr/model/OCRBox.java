package com.brirerex.ocr.model;

import android.graphics.PointF;

import java.util.List;

/**
 * One text line: its quad in source-image pixels (TL, TR, BR, BL), the recognized text and its score.
 * Detection fills the points and the box score; recognition gives a new box with the text.
 */
public final class OCRBox {
    private final List<PointF> points;
    private final String text;
    private final float score;

    public OCRBox(List<PointF> points, String text, float score) {
        this.points = points;
        this.text = text;
        this.score = score;
    }

    public List<PointF> getPoints() { return points; }
    public String getText() { return text; }
    public float getScore() { return score; }
}
