/*
 * Checks static helpers of Logic and WatermarkUtils directly on bitmaps, an asset and files, under
 * Robolectric with native graphics so pixels drawn by a real Canvas can be read back. redRows is
 * shared with FaceWXModuleTest, which applies the same red band check to a saved watermark.
 */
package com.dorrira.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogicTest {

    /** How many pixels between rows from and to (exclusive) are red. */
    static int redRows(Bitmap bitmap, int from, int to) {
        int red = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // The loose thresholds still count anti-aliased and JPEG-shifted text pixels as
                // long as they stay strongly red.
                if (Color.red(p) > 180 && Color.green(p) < 90 && Color.blue(p) < 90) {
                    red++;
                }
            }
        }
        return red;
    }

    @Test
    public void copyBigDataToSDSkipsFileOfSameSizeAndReplacesOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] asset;
        try (InputStream in = context.getAssets().open("param.bin")) {
            // available() is taken as the asset's full length, and one read must fill it.
            asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
        }
        File copy = new File(context.getExternalFilesDir(null), "ghfacesdk/param.bin");
        Logic.copyBigDataToSD(context, "param.bin");
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));

        // After the copy is overwritten with zeros of the same length, the next call leaves it as
        // is, so an existing copy is judged by size, not content.
        byte[] sameSize = new byte[asset.length];
        Files.write(copy.toPath(), sameSize);
        Logic.copyBigDataToSD(context, "param.bin");
        assertArrayEquals(sameSize, Files.readAllBytes(copy.toPath()));

        // Appending one byte changes the size, and the next call rewrites the copy from the asset.
        try (FileOutputStream out = new FileOutputStream(copy, true)) {
            out.write(1);
        }
        Logic.copyBigDataToSD(context, "param.bin");
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void createBitmapCropsSquareAtThreeFifthsFromLeftEdge() {
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // On 100 x 200 the square crop covers rows 70 to 169, centred at row 120, three fifths of
        // 200, so these two pixels become its corners.
        tall.setPixel(0, 70, Color.GREEN);
        tall.setPixel(99, 169, Color.BLUE);
        Bitmap crop = Logic.createBitmap(tall);
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(0, 0));
        assertEquals(Color.BLUE, crop.getPixel(99, 99));

        // On a wide bitmap the 100-pixel square starts at the left edge: pixel (0, 0) stays at (0,
        // 0).
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        wide.setPixel(0, 0, Color.RED);
        crop = Logic.createBitmap(wide);
        assertEquals(100, crop.getWidth());
        assertEquals(Color.RED, crop.getPixel(0, 0));
    }

    @Test
    public void makeRoundCornerKeepsCentredCircle() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        Bitmap round = Logic.makeRoundCorner(source);
        assertEquals(40, round.getWidth());
        assertEquals(30, round.getHeight());
        // The circle has the shorter side, 30, as diameter and is centred at (20, 15): (2, 15) and
        // (37, 15) lie 18 and 17 pixels out, beyond radius 15, as does corner point (5, 0); size
        // stays 40 x 30.
        assertEquals(Color.GREEN, round.getPixel(20, 15));
        assertEquals(0, Color.alpha(round.getPixel(5, 0)));
        assertEquals(0, Color.alpha(round.getPixel(2, 15)));
        assertEquals(0, Color.alpha(round.getPixel(37, 15)));
    }

    @Test
    public void livenessScoreIsMinusOneForBadJson() {
        // Unparsable text yields -1, valid JSON its score field.
        assertEquals(-1, Logic.getLivenessScore("not json"), 0);
        assertEquals(0.7, Logic.getLivenessScore("{\"score\":0.7}"), 1e-9);
    }

    @Test
    public void fastDoubleClickIsTrueOnlyAfterTwoSeconds() throws Exception {
        // FaceFlow.freshClick() runs first so the first call returns true; an immediate second
        // call returns false.
        FaceFlow.freshClick();
        assertTrue(Logic.isNotFastDoubleClick());
        assertFalse(Logic.isNotFastDoubleClick());
    }

    @Test
    public void watermarkWrapsTextAtFifteenCharacters() {
        Bitmap image = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);
        // Ten characters at size 60 fit on one line in rows 230 to 280 and leave rows 110 to 160
        // empty; twenty characters wrap, adding a line in the upper band.
        Bitmap oneLine = WatermarkUtils.addTextWatermark(image, "一二三四五六七八九十", 60, Color.RED, false);
        assertEquals(0, redRows(oneLine, 110, 160));
        assertTrue(redRows(oneLine, 230, 280) > 10);
        Bitmap twoLines = WatermarkUtils.addTextWatermark(image, "一二三四五六七八九十一二三四五六七八九十", 60, Color.RED, false);
        assertTrue(redRows(twoLines, 110, 160) > 10);
        assertTrue(redRows(twoLines, 230, 280) > 10);
        // The source stays gray, so addTextWatermark draws on a new bitmap.
        assertEquals(Color.GRAY, image.getPixel(300, 250));
    }
}
