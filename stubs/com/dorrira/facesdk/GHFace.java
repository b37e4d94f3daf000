/*
 * Stand-in for the native face engine (not served). It computes plainly from the pixels it gets:
 * the face is the region that differs from the frame's border colour; confidence is how well that
 * region fills an ellipse; a large pose is dark features (eyes, mouth) off the face's middle; blur is the variance of the Laplacian (higher is sharper); liveness is
 * how much consecutive frames differ; a feature is a 16 x 16 grey grid of the face, compared by
 * correlation. Colour channels are read in either order (R,G,B,A or B,G,R,A).
 * init stands in for the vendor's licence check: it refuses every key.
 */
package com.dorrira.facesdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GHFace {

    private static final int GRID = 16;
    private static final int DIFFERENCE = 40;

    public boolean init(Context context, String licence, String path) {
        return false;
    }

    public void deInit() {
    }

    public String attribute(byte[] rgba, int w, int h, int channels) {
        int[] box = faceBox(rgba, w, h, channels);
        JSONObject json = new JSONObject();
        try {
            json.put("x", box == null ? 0 : box[0]);
            json.put("y", box == null ? 0 : box[1]);
            json.put("w", box == null ? 0 : box[2]);
            json.put("h", box == null ? 0 : box[3]);
            if (box == null) {
                return json.toString();
            }
            int[] bg = background(rgba, w, h, channels);
            long count = 0;
            long inRange = 0;
            double graySum = 0;
            double[] colour = new double[3];
            double lapSum = 0;
            double lapSquares = 0;
            long lapCount = 0;
            for (int y = box[1]; y < box[1] + box[3]; y++) {
                for (int x = box[0]; x < box[0] + box[2]; x++) {
                    int i = (y * w + x) * channels;
                    if (!differs(rgba, i, bg)) {
                        continue;
                    }
                    double gray = gray(rgba, i);
                    count++;
                    graySum += gray;
                    if (gray > 5 && gray < 250) {
                        inRange++;
                    }
                    for (int c = 0; c < 3; c++) {
                        colour[c] += rgba[i + c] & 0xFF;
                    }
                    if (x > 0 && y > 0 && x < w - 1 && y < h - 1) {
                        double lap = 4 * gray - gray(rgba, i - channels) - gray(rgba, i + channels)
                                - gray(rgba, i - w * channels) - gray(rgba, i + w * channels);
                        lapSum += lap;
                        lapSquares += lap * lap;
                        lapCount++;
                    }
                }
            }
            // Pose: how far the dark features (eyes, mouth) sit from the middle of the face.
            double darkX = 0;
            long darkCount = 0;
            for (int y = box[1]; y < box[1] + box[3]; y++) {
                for (int x = box[0]; x < box[0] + box[2]; x++) {
                    int i = (y * w + x) * channels;
                    if (differs(rgba, i, bg) && gray(rgba, i) < 0.6 * graySum / count) {
                        darkX += x;
                        darkCount++;
                    }
                }
            }
            double poseOffset = darkCount == 0 ? 0 : Math.abs(darkX / darkCount - (box[0] + box[2] / 2.0)) / box[2];
            double lapMean = lapSum / lapCount;
            double max = Math.max(colour[0], Math.max(colour[1], colour[2]));
            double min = Math.min(colour[0], Math.min(colour[1], colour[2]));
            json.put("score", Math.min(1.0, count / (Math.PI / 4 * box[2] * box[3])));
            json.put("largepose", poseOffset > 0.12);
            json.put("blur", lapSquares / lapCount - lapMean * lapMean);
            json.put("quality", (double) inRange / count);
            json.put("brightness", graySum / count / 255);
            json.put("hue", hue(colour[0] / count, colour[1] / count, colour[2] / count));
            json.put("saturation", max == 0 ? 0 : (max - min) / max);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public String liveness(byte[] frames, int w, int h, int channels, int count) {
        int size = w * h * channels;
        int n = Math.min(count, frames.length / Math.max(size, 1));
        double difference = 0;
        for (int f = 1; f < n; f++) {
            double sum = 0;
            for (int i = 0; i < size; i += channels) {
                sum += Math.abs(gray(frames, f * size + i) - gray(frames, (f - 1) * size + i));
            }
            difference += sum / (w * h);
        }
        double score = n < 2 ? 0 : Math.min(1.0, difference / (n - 1) / 2.0);
        return "{\"score\":" + score + "}";
    }

    public String feature(byte[] rgba, int w, int h, int channels, boolean flag) {
        double[] grid = grid(rgba, w, h, channels);
        if (grid == null) {
            return "{\"ghfeature\":[]}";
        }
        StringBuilder hex = new StringBuilder();
        for (double v : grid) {
            hex.append(String.format("%02x", (int) Math.max(0, Math.min(255, Math.round(v * 32 + 128)))));
        }
        return "{\"ghfeature\":[\"" + hex + "\"]}";
    }

    public float verifyByFeature(String feature1, String feature2) {
        double[] a = parse(feature1);
        double[] b = parse(feature2);
        if (a == null || b == null) {
            return 0;
        }
        double dot = 0;
        double na = 0;
        double nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : (float) Math.max(0, dot / Math.sqrt(na * nb));
    }

    public float verifyByFeatureAndImage(String feature, byte[] rgba, int w, int h, int channels) {
        return verifyByFeature(feature, feature(rgba, w, h, channels, false));
    }

    /** The face as a GRID x GRID grey grid, scaled to mean 0 and deviation 1; null without a face. */
    private double[] grid(byte[] rgba, int w, int h, int channels) {
        int[] box = faceBox(rgba, w, h, channels);
        if (box == null) {
            return null;
        }
        double[] grid = new double[GRID * GRID];
        int[] counts = new int[GRID * GRID];
        for (int y = box[1]; y < box[1] + box[3]; y++) {
            for (int x = box[0]; x < box[0] + box[2]; x++) {
                int cell = (y - box[1]) * GRID / box[3] * GRID + (x - box[0]) * GRID / box[2];
                grid[cell] += gray(rgba, (y * w + x) * channels);
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < grid.length; i++) {
            grid[i] /= Math.max(counts[i], 1);
            mean += grid[i] / grid.length;
        }
        double variance = 0;
        for (double v : grid) {
            variance += (v - mean) * (v - mean) / grid.length;
        }
        double deviation = Math.max(Math.sqrt(variance), 1e-6);
        for (int i = 0; i < grid.length; i++) {
            grid[i] = (grid[i] - mean) / deviation;
        }
        return grid;
    }

    private static double[] parse(String feature) {
        try {
            JSONArray array = new JSONObject(feature).getJSONArray("ghfeature");
            String hex = array.getString(0);
            double[] v = new double[hex.length() / 2];
            for (int i = 0; i < v.length; i++) {
                v[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) - 128;
            }
            return v.length == GRID * GRID ? v : null;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    /** x, y, w, h of the rows and columns that hold at least three pixels unlike the border. */
    private static int[] faceBox(byte[] rgba, int w, int h, int channels) {
        if (w < 3 || h < 3 || rgba.length < w * h * channels) {
            return null;
        }
        int[] bg = background(rgba, w, h, channels);
        int[] rows = new int[h];
        int[] cols = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (differs(rgba, (y * w + x) * channels, bg)) {
                    rows[y]++;
                    cols[x]++;
                }
            }
        }
        int top = first(rows, 1);
        int bottom = first(rows, -1);
        int left = first(cols, 1);
        int right = first(cols, -1);
        if (top < 0 || left < 0) {
            return null;
        }
        return new int[]{left, top, right - left + 1, bottom - top + 1};
    }

    private static int first(int[] counts, int step) {
        for (int n = 0, i = step > 0 ? 0 : counts.length - 1; n < counts.length; n++, i += step) {
            if (counts[i] >= 3) {
                return i;
            }
        }
        return -1;
    }

    /** The mean colour of the frame's outermost rows and columns. */
    private static int[] background(byte[] rgba, int w, int h, int channels) {
        long[] sum = new long[3];
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (y == 0 || x == 0 || y == h - 1 || x == w - 1) {
                    int i = (y * w + x) * channels;
                    for (int c = 0; c < 3; c++) {
                        sum[c] += rgba[i + c] & 0xFF;
                    }
                    n++;
                }
            }
        }
        return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    private static boolean differs(byte[] rgba, int i, int[] bg) {
        return Math.abs((rgba[i] & 0xFF) - bg[0]) + Math.abs((rgba[i + 1] & 0xFF) - bg[1])
                + Math.abs((rgba[i + 2] & 0xFF) - bg[2]) > DIFFERENCE;
    }

    /** Grey with equal weight for the first and third channel, so R,G,B and B,G,R agree. */
    private static double gray(byte[] rgba, int i) {
        return ((rgba[i] & 0xFF) + 2 * (rgba[i + 1] & 0xFF) + (rgba[i + 2] & 0xFF)) / 4.0;
    }

    private static double hue(double r, double g, double b) {
        double max = Math.max(r, Math.max(g, b));
        double delta = max - Math.min(r, Math.min(g, b));
        if (delta == 0) {
            return 0;
        }
        double hue = max == r ? (g - b) / delta : max == g ? 2 + (b - r) / delta : 4 + (r - g) / delta;
        return (hue < 0 ? hue + 6 : hue) / 6;
    }
}
