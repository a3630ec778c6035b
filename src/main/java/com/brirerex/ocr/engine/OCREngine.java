package com.brirerex.ocr.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.brirerex.ocr.EngineConfig;
import com.brirerex.ocr.PaddleOCRConfig;
import com.brirerex.ocr.model.OCRBox;
import com.brirerex.ocr.model.OCRError;
import com.brirerex.ocr.postprocess.BoxSorter;
import com.brirerex.ocr.postprocess.CTCDecoder;
import com.brirerex.ocr.postprocess.QuadGeometry;
import com.brirerex.ocr.postprocess.QuadTextCrop;
import com.brirerex.ocr.preprocess.DetPreprocessResult;
import com.brirerex.ocr.preprocess.DetPreprocessor;
import com.brirerex.ocr.util.BitmapUtils;
import com.brirerex.ocr.util.OpenCVUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * PP-OCR pipeline: DB detection (pre-process, inference, threshold → contours → boxes → unclip),
 * reading-order sort, quad crop, then recognition of each line (pre-process, inference, CTC decode).
 */
public final class OCREngine {

    private static final double MIN_BOX_SIDE = 3;

    private final PaddleOCRConfig config;
    private final PaddleInference inference;
    private final List<String> characterList;
    private final long coldLoadTimeMs;

    public OCREngine(Context context, PaddleOCRConfig config, EngineConfig engineConfig) throws OCRError {
        this(context, config, engineConfig, null, null, null);
    }

    public OCREngine(Context context, PaddleOCRConfig config, EngineConfig engineConfig,
                     String detModelAssetPath, String recModelAssetPath, String recConfigAssetPath) throws OCRError {
        long start = System.nanoTime();
        if (!OpenCVUtils.INSTANCE.init(context)) throw new OCRError.ModelLoadFailed("OpenCV", null);
        this.config = config;
        this.inference = new PaddleInference(context, engineConfig.getNumThreads(),
                detModelAssetPath, recModelAssetPath, recConfigAssetPath);
        this.characterList = inference.characterList();
        this.coldLoadTimeMs = (System.nanoTime() - start) / 1_000_000;
    }

    public long getColdLoadTimeMs() {
        return coldLoadTimeMs;
    }

    public OCREngineResult run(Bitmap bitmap) throws OCRError {
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) throw new OCRError.InvalidImage();
        Mat src = BitmapUtils.INSTANCE.bitmapToBGRMat(bitmap);
        try {
            return run(src);
        } finally {
            src.release();
        }
    }

    public OCREngineResult run(byte[] bytes) throws OCRError {
        if (bytes.length == 0) throw new OCRError.InvalidImage();
        MatOfByte buf = new MatOfByte(bytes);
        Mat src = Imgcodecs.imdecode(buf, Imgcodecs.IMREAD_COLOR);
        buf.release();
        if (src.empty()) throw new OCRError.DecodeError("Could not decode image bytes", null);
        try {
            return run(src);
        } finally {
            src.release();
        }
    }

    public void release() {
        inference.close();
    }

    private OCREngineResult run(Mat src) throws OCRError {
        long start = System.nanoTime();
        DetPreprocessResult det = DetPreprocessor.INSTANCE.preprocess(src, config.detLimitSideLen,
                config.detLimitType, config.detMaxSideLen, config.imgMode);
        long detPre = System.nanoTime();
        float[] probMap;
        try {
            probMap = inference.runDet(det.data, det.shape);
        } catch (RuntimeException e) {
            throw new OCRError.InferenceFailed("det", e);
        }
        long detInf = System.nanoTime();
        List<OCRBox> boxes = BoxSorter.INSTANCE.sortInReadingOrder(detectBoxes(
                probMap, (int) det.shape[2], (int) det.shape[3], det.originHeight, det.originWidth));
        long detPost = System.nanoTime();

        List<OCRBox> results = new ArrayList<>();
        List<long[]> recShapes = new ArrayList<>();
        List<Long> perLine = new ArrayList<>();
        long recPreNs = 0, recInfNs = 0, recPostNs = 0;
        for (OCRBox box : boxes) {
            long t0 = System.nanoTime();
            Mat crop = QuadTextCrop.INSTANCE.crop(src, box);
            long[] shape = recInputShape(crop);
            float[] input = recPreprocess(crop, shape);
            crop.release();
            long t1 = System.nanoTime();
            float[] logits;
            try {
                logits = inference.runRec(input, shape);
            } catch (RuntimeException e) {
                throw new OCRError.InferenceFailed("rec", e);
            }
            long t2 = System.nanoTime();
            Pair<String, Float> line = CTCDecoder.INSTANCE.decode(
                    logits, inference.recOutputShape(shape), characterList).get(0);
            // Empty or low-scoring lines are dropped, as PaddleOCR does with drop_score.
            if (!line.getFirst().isEmpty() && line.getSecond() >= config.dropScore) {
                results.add(new OCRBox(box.getPoints(), line.getFirst(), line.getSecond()));
            }
            long t3 = System.nanoTime();
            recShapes.add(shape);
            perLine.add((t3 - t0) / 1_000_000);
            recPreNs += t1 - t0;
            recInfNs += t2 - t1;
            recPostNs += t3 - t2;
        }
        long end = System.nanoTime();
        return new OCREngineResult(results, (end - start) / 1_000_000, (detPre - start) / 1_000_000,
                (detInf - detPre) / 1_000_000, (detPost - detInf) / 1_000_000, recPreNs / 1_000_000,
                recInfNs / 1_000_000, recPostNs / 1_000_000, coldLoadTimeMs, det.shape, recShapes, perLine);
    }

    /**
     * DB post-process: binarize the probability map, take each contour's min-area rect, keep those whose
     * mean probability reaches the box threshold, grow them by area * ratio / perimeter (the unclip
     * offset) and map them back to source pixels.
     */
    private List<OCRBox> detectBoxes(float[] probMap, int height, int width, int originHeight, int originWidth) {
        Mat prob = new Mat(height, width, CvType.CV_32FC1);
        prob.put(0, 0, probMap);
        Mat binary = new Mat();
        Imgproc.threshold(prob, binary, config.detThresh, 255, Imgproc.THRESH_BINARY);
        binary.convertTo(binary, CvType.CV_8UC1);
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(binary, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        binary.release();
        hierarchy.release();

        double scaleX = (double) originWidth / width;
        double scaleY = (double) originHeight / height;
        List<OCRBox> boxes = new ArrayList<>();
        for (int i = 0; i < Math.min(contours.size(), config.detMaxCandidates); i++) {
            MatOfPoint contour = contours.get(i);
            MatOfPoint2f contour2f = new MatOfPoint2f(contour.toArray());
            RotatedRect rect = Imgproc.minAreaRect(contour2f);
            contour2f.release();
            if (Math.min(rect.size.width, rect.size.height) < MIN_BOX_SIDE) continue;
            double score = boxScore(prob, contour);
            if (score < config.detBoxThresh) continue;

            double area = rect.size.width * rect.size.height;
            double distance = area * config.detUnclipRatio / (2 * (rect.size.width + rect.size.height));
            Size grown = new Size(rect.size.width + 2 * distance, rect.size.height + 2 * distance);
            if (Math.min(grown.width, grown.height) < MIN_BOX_SIDE + 2) continue;
            Point[] corners = new Point[4];
            new RotatedRect(rect.center, grown, rect.angle).points(corners);

            List<PointF> points = new ArrayList<>(4);
            for (Point p : QuadGeometry.INSTANCE.orderMinAreaRectPoints(corners)) {
                points.add(new PointF(
                        (float) Math.min(Math.max(p.x * scaleX, 0), originWidth - 1),
                        (float) Math.min(Math.max(p.y * scaleY, 0), originHeight - 1)));
            }
            boxes.add(new OCRBox(points, "", (float) score));
        }
        for (MatOfPoint contour : contours) contour.release();
        prob.release();
        return boxes;
    }

    /** Mean probability inside the contour. */
    private static double boxScore(Mat prob, MatOfPoint contour) {
        Rect bounds = Imgproc.boundingRect(contour);
        Point[] shifted = contour.toArray();
        for (Point p : shifted) {
            p.x -= bounds.x;
            p.y -= bounds.y;
        }
        Mat mask = Mat.zeros(bounds.height, bounds.width, CvType.CV_8UC1);
        MatOfPoint polygon = new MatOfPoint(shifted);
        Imgproc.fillPoly(mask, Collections.singletonList(polygon), new Scalar(1));
        Mat roi = prob.submat(bounds);
        double score = Core.mean(roi, mask).val[0];
        roi.release();
        mask.release();
        polygon.release();
        return score;
    }

    /** [1, 3, H, W]: H is the model's height, W keeps the crop's aspect ratio but is at least the model's width. */
    private long[] recInputShape(Mat crop) {
        int h = config.recImageHeight;
        int w = Math.max(config.recImageWidth, (int) Math.ceil(h * (double) crop.cols() / crop.rows()));
        return new long[]{1L, 3L, h, w};
    }

    /**
     * Resizes the crop to the model height, scales pixels to [-1, 1] ((x / 255 - 0.5) / 0.5), lays them
     * out as CHW and leaves the padding on the right at 0.
     */
    private static float[] recPreprocess(Mat crop, long[] shape) {
        int h = (int) shape[2];
        int w = (int) shape[3];
        int resizedW = Math.min(w, Math.max(1, (int) Math.ceil(h * (double) crop.cols() / crop.rows())));
        Mat resized = new Mat();
        Imgproc.resize(crop, resized, new Size(resizedW, h));
        Mat floats = new Mat();
        resized.convertTo(floats, CvType.CV_32FC3, 1 / 127.5, -1.0);
        float[] hwc = new float[h * resizedW * 3];
        floats.get(0, 0, hwc);
        resized.release();
        floats.release();
        float[] chw = new float[3 * h * w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < resizedW; x++) {
                for (int c = 0; c < 3; c++) {
                    chw[c * h * w + y * w + x] = hwc[(y * resizedW + x) * 3 + c];
                }
            }
        }
        return chw;
    }
}
