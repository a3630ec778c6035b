package com.brirerex.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.PointF;

import com.brirerex.ocr.model.OCRBox;
import com.brirerex.ocr.model.OCRError;
import com.brirerex.ocr.postprocess.BoxSorter;
import com.brirerex.ocr.postprocess.CTCDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the OCR module rests on: empty input, reading order, CTC decoding. */
@RunWith(RobolectricTestRunner.class)
public class OcrRulesTest {

    @Test
    public void emptyInputIsInvalidImage() throws Exception {
        PaddleOCR ocr = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> PaddleOCR.Companion.create(RuntimeEnvironment.getApplication(), cont));
        assertThrows(OCRError.InvalidImage.class, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> ocr.recognize(new byte[0], cont)));
    }

    @Test
    public void boxesSortTopToBottomThenLeftToRightWithinARow() {
        // y 100 and 108 are one row (less than 10 apart), so the box at x 50 comes first.
        List<OCRBox> boxes = Arrays.asList(box(200, 100), box(10, 300), box(50, 108));
        List<OCRBox> sorted = BoxSorter.INSTANCE.sortInReadingOrder(boxes);
        List<Float> xs = new ArrayList<>();
        for (OCRBox b : sorted) xs.add(b.getPoints().get(0).x);
        assertEquals(Arrays.asList(50f, 200f, 10f), xs);
    }

    @Test
    public void ctcCollapsesRepeatsAndDropsBlanks() {
        // Classes per step: a a blank a b blank -> "aab"; class 0 is the blank.
        int[] best = {1, 1, 0, 1, 2, 0};
        float[] output = new float[best.length * 3];
        for (int t = 0; t < best.length; t++) {
            for (int c = 0; c < 3; c++) output[t * 3 + c] = c == best[t] ? 0.8f : 0.1f;
        }
        Pair<String, Float> line = CTCDecoder.INSTANCE.decode(output, new long[]{1, best.length, 3},
                Arrays.asList("a", "b")).get(0);
        assertEquals("aab", line.getFirst());
        assertEquals(0.8f, line.getSecond(), 1e-6);
    }

    private static OCRBox box(float x, float y) {
        return new OCRBox(Arrays.asList(new PointF(x, y), new PointF(x + 40, y),
                new PointF(x + 40, y + 20), new PointF(x, y + 20)), "", 1f);
    }
}
