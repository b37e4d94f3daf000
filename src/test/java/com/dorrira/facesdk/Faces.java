/*
 * Builds synthetic camera JPEGs for the face tests. picture draws a 480 x 640 scene on a Canvas
 * according to a kind name, adds seeded per-pixel noise to each face through texture, then
 * compresses at JPEG quality 95. The same kind and seed always give the same bytes' noise pattern,
 * while another seed varies the skin slightly.
 */
package com.dorrira.facesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/** 480 x 640 JPEG camera pictures of a drawn face, centred at 3/5 of the height as the app crops. */
class Faces {

    static final int W = 480;
    static final int H = 640;

    /** kind: A, B (another face), DARK, SMOOTH (out of focus), FLAT (no face), SMALL, BIG, TURNED, GLARE, PAIR. */
    static byte[] picture(String kind, long seed) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        boolean dark = kind.equals("DARK");
        // DARK swaps both background and skin for dark tones; every other kind uses the light
        // background.
        canvas.drawColor(dark ? Color.rgb(20, 20, 30) : Color.rgb(200, 210, 225));
        if (kind.equals("PAIR")) {
            // PAIR draws two 100 x 128 ovals centred 120 pixels left and right of the middle over
            // rows 320 to 448, without anti-aliasing and with no eyes or mouth.
            for (int side = -1; side <= 1; side += 2) {
                RectF face = new RectF(W / 2f + side * 120 - 50, 320, W / 2f + side * 120 + 50, 448);
                Paint paint = new Paint();
                paint.setColor(Color.rgb(235, 190, 160));
                canvas.drawOval(face, paint);
                // A new Random(seed) for each face gives both faces the same noise sequence.
                texture(bitmap, face, new Random(seed));
            }
        } else if (!kind.equals("FLAT")) {
            // Half-width is 110 by default; with the 1.27 factor a face spans columns 130 to 350
            // and rows about 244 to 524 around row 384, three fifths of 640. BIG at 200 reaches
            // rows 130 to 638, just inside the frame.
            float half = kind.equals("SMALL") ? 50 : kind.equals("BIG") ? 200 : 110;
            RectF face = new RectF(W / 2f - half, 384 - half * 1.27f, W / 2f + half, 384 + half * 1.27f);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(dark ? Color.rgb(75, 60, 50) : kind.equals("B") ? Color.rgb(190, 140, 110) : Color.rgb(235, 190, 160));
            canvas.drawOval(face, paint);
            // Noise goes on before eyes, mouth and glare are drawn, so those stay flat.
            texture(bitmap, face, new Random(seed));
            paint.setColor(Color.rgb(40, 30, 30));
            float fw = face.width();
            float fh = face.height();
            // B has no eyes: a dark band over 5% to 30% of the face height and another over 75% to
            // 85%.
            if (kind.equals("B")) {
                canvas.drawRect(face.left + fw * 0.1f, face.top + fh * 0.05f, face.right - fw * 0.1f, face.top + fh * 0.3f, paint);
                canvas.drawRect(face.left + fw * 0.25f, face.top + fh * 0.75f, face.right - fw * 0.25f, face.top + fh * 0.85f, paint);
            } else {
                // Eyes sit at 30% and 70% of the face width; TURNED moves them to 12% and 32%,
                // both on one side.
                float eyeX = kind.equals("TURNED") ? 0.12f : 0.3f;
                canvas.drawCircle(face.left + fw * eyeX, face.top + fh * 0.4f, fw * 0.07f, paint);
                canvas.drawCircle(face.left + fw * (eyeX + 0.2f + (kind.equals("TURNED") ? 0 : 0.2f)), face.top + fh * 0.4f, fw * 0.07f, paint);
                canvas.drawOval(new RectF(face.left + fw * 0.4f, face.top + fh * 0.7f, face.right - fw * 0.4f, face.top + fh * 0.76f), paint);
            }
            // GLARE paints white from the face top to 10% of its height below the centre, covering
            // the eyes at 40%.
            if (kind.equals("GLARE")) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(face.left, face.top, face.right, face.centerY() + fh * 0.1f, paint);
            }
        }
        if (kind.equals("SMOOTH")) {
            // SMOOTH shrinks to 60 x 80 and scales back to full size, which blurs every edge.
            bitmap = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(bitmap, W / 8, H / 8, true), W, H, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Skin texture: a random offset on each face pixel, so frames with other seeds differ a little. */
    private static void texture(Bitmap bitmap, RectF face, Random random) {
        int[] pixels = new int[W * H];
        bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
        // The corner pixel gives the background colour; pixels in the face rectangle that still
        // match it lie outside the oval and are skipped.
        int background = pixels[0];
        for (int y = (int) face.top; y < face.bottom; y++) {
            for (int x = (int) face.left; x < face.right; x++) {
                int p = pixels[y * W + x];
                if (p != background) {
                    // One offset from -25 to 25 is added to all three channels, and clamp keeps
                    // each channel within 0 to 255.
                    int d = random.nextInt(51) - 25;
                    pixels[y * W + x] = Color.rgb(clamp(Color.red(p) + d), clamp(Color.green(p) + d), clamp(Color.blue(p) + d));
                }
            }
        }
        bitmap.setPixels(pixels, 0, W, 0, 0, W, H);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
