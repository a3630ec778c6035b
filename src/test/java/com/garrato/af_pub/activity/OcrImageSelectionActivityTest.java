package com.garrato.af_pub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import g3.ActivityCallback;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Photo OCR: pick two images on the screen, start recognition, get the lines back. */
@RunWith(RobolectricTestRunner.class)
public class OcrImageSelectionActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recognizesPickedImagesIntoLines() throws Exception {
        // Each line is a row of dark blocks; the inference stand-in reads a line as its block count.
        File first = image("first.png", new int[][]{{30, 3}, {100, 5}});
        File second = image("second.png", new int[][]{{60, 4}});
        OcrImageSelectionActivity activity = Robolectric.buildActivity(OcrImageSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OcrImageSelectionActivity.class)).setup().get();
        ShadowActivity screen = shadowOf(activity);
        for (File file : new File[]{first, second}) {
            activity.albumButton.performClick();
            ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
            screen.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.viewModel.images.size());

        activity.startOcrButton.performClick();
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        assertEquals(Arrays.asList("3", "5", "4"),
                screen.getResultIntent().getStringArrayListExtra(ActivityCallback.EXTRA_LINES));
    }

    /** A white 320x160 PNG with, per {top, count}, a row of count 10x20 black blocks 8 px apart. */
    private File image(String name, int[][] rows) throws Exception {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 160);
        g.setColor(Color.BLACK);
        for (int[] row : rows) {
            for (int i = 0; i < row[1]; i++) g.fillRect(40 + i * 18, row[0], 10, 20);
        }
        g.dispose();
        File file = tmp.newFile(name);
        ImageIO.write(img, "png", file);
        return file;
    }
}
