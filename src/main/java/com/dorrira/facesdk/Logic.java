/*
 * Static helpers for the face SDK's files and images. copyBigDataToSD copies a bundled asset into
 * the ghfacesdk folder, the same folder FaceEngine.openEngine passes to the engine, and skips the
 * copy when sizes match. saveBitmap2Path writes a bitmap into that folder. createBitmap and
 * makeRoundCorner crop images, isNotFastDoubleClick throttles taps through a shared static
 * timestamp, and getLivenessScore reads a score from JSON.
 */
package com.dorrira.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Logic {
    private static final String TAG = "ContentValues";
    /**
     * Evaluated once when the class loads, and used only below Android 10, where the folder lives
     * on the shared storage root.
     */
    public final static String path = Environment.getExternalStorageDirectory() + "/ghfacesdk/";

    public static void copyBigDataToSD(Context context, String fileName) throws IOException {

        Log.i(TAG, "start copy file " + fileName);

        String realPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            realPath = context.getExternalFilesDir(null) + "/ghfacesdk/";
        } else {
            realPath = path;
        }

        Log.i(TAG, "realPath " + realPath);

        File file = new File(realPath);
        if(!file.exists()) {
            // mkdir creates only the last path segment, so the parent directory must already
            // exist.
            file.mkdir();
        }

        String strOutFileName = realPath + fileName;
        File info = new File(strOutFileName);

        // An existing non-empty file is kept only if its byte count equals the asset's, and the
        // asset is read through once just to count its bytes. A missing or empty file goes
        // straight to the copy.
        if( info.exists() && info.length() > 0 ) {

            Log.i(TAG, "file exists " + fileName);

            InputStream myInput =  context.getAssets().open(fileName);
            byte[] buffer = new byte[1024];

            int length = myInput.read(buffer);
            long assetFileSize = 0;
            while (length > 0) {

                assetFileSize += length;
                length = myInput.read(buffer);
            }

            myInput.close();

            // Only sizes are compared, so a same-size file with different content is left in
            // place.
            if( assetFileSize == info.length() ) {

                Log.i(TAG, "file size matched, no need to override");
                return;
            } else {

                Log.i(TAG, "file size not match, will override");
                info.delete();
            }
        }

        // The asset is opened first, so a missing asset leaves no empty file behind. Both streams
        // are closed whether or not the copy succeeds.
        InputStream myInput = context.getAssets().open(fileName);
        OutputStream myOutput = null;
        try {
            myOutput = new FileOutputStream(realPath + fileName);
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // read returns -1 at end of stream, which ends the loop.
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        } finally {
            myInput.close();
            if (myOutput != null) {
                myOutput.close();
            }
        }

        Log.i(TAG, "end copy file " + fileName);
    }

    public static Bitmap createBitmap(Bitmap bitmap) {

        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        // Takes a square whose side is the shorter edge, starting at the left edge and vertically
        // centred at three fifths of the height, like FaceView's circle. For 720x1280: side 720,
        // top 768 - 360 = 408. For 1280x720 the top would be 432 - 360 = 72, whose bottom 792
        // exceeds 720, so it is clamped to 0.
        int nSize = Math.min(nWidth, nHeight);

        int nTopX = 0;
        int nTopY = nHeight / 5 * 3 - nSize / 2;
        if( (nTopY + nSize) > nHeight ) {
            nTopY = nHeight - nSize;
        }

        return Bitmap.createBitmap(bitmap, nTopX, nTopY, nSize, nSize);
    }


    public static File saveBitmap(final Context context, Bitmap bitmap) {
        // Always uses the name face.png, so each call replaces the previous image.
        return saveBitmap2Path(context, bitmap, "face.png");
    }

    public static File saveBitmap2Path(final Context context, Bitmap bitmap, String name) {

        String realPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            realPath = context.getExternalFilesDir(null) + "/ghfacesdk/";
        } else {
            realPath = path;
        }

        Log.i(TAG, "realPath " + realPath);

        File folder = new File(realPath);

        if( !folder.exists() ) {
            if( !folder.mkdir() ) {
                Log.i(TAG, "WARNING, make dir1 failed!");
            }
        }

        String filePath = realPath + name;

        try {

            File file = new File(filePath);
            if( !file.exists() ) {
                if( !file.getParentFile().mkdirs() ) {
                    Log.i(TAG, "WARNING, make dir2 failed!");
                }

                if( !file.createNewFile() ) {
                    Log.i(TAG, "WARNING, create new file failed!");
                }
            }

            // Always written as JPEG at quality 100, whatever extension name carries.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Returned whether or not writing succeeded. An IOException is only printed, so the file
        // may be missing or hold an older image.
        return new File(realPath + name).getAbsoluteFile();
    }

    /**
     * Starts at 0, so the first call sees a gap far above 2000 ms.
     */
    private static long lastClickTime;

    public static boolean isNotFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The time is stored on every call, accepted or not. Calls at 0, 1500 and 3000 ms return
        // true, false, false, since each gap is measured from the previous call.
        lastClickTime = time;

        return timeD >= 2000;
    }


    public static Bitmap makeRoundCorner(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int top = 0;
        int left = 0;
        int right = width;
        int bottom = height;

        // Half of the shorter side. A rounded rectangle with this radius on a square is a circle.
        float cornerRadius  = height / 2;

        // Centres the square on the longer axis: for 400x300, left = 50, right = 350, top = 0,
        // bottom = 300, radius 150.
        if( width > height ) {
            left = (width - height) / 2;
            right = left + height;
        } else if( height > width ) {
            top = (height - width) / 2;
            bottom = top + width;

            cornerRadius  = width / 2;
        }

        Log.i(TAG, "ps:" + left + ", " + top + ", " + right + ", " + bottom);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(left, top, right, bottom);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, cornerRadius , cornerRadius , paint);
        // SRC_IN keeps source pixels only where the circle was painted. The output keeps the
        // input's size, with transparent pixels outside the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static double getLivenessScore(String str) {
        double score = -1;
        try {
            JSONObject jsonObject = new JSONObject(str);
            // optDouble gives NaN when score is absent, and unparsable JSON leaves -1.
            score = jsonObject.optDouble("score");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return score;
    }
}
