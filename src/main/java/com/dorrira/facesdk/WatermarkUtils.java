package com.dorrira.facesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * 叠加水印的工具类
 */

public class WatermarkUtils {

    /**
     *
     * @param input 原始图片
     * @param text 需要加的水印内容
     * @param textSize 水印文本尺寸
     * @param textColor 水印文本颜色
     * @param recycle 是否回收原始图
     */
    public static Bitmap addTextWatermark(Bitmap input, String text,
                                          float textSize, int textColor, boolean recycle) {
        // Returns null for null input, a zero-width or zero-height bitmap, or null text.
        if (isEmptyBitmap(input) || text == null) {
            return null;
        }
        // Draws on a mutable copy, so the input pixels are not changed.
        Bitmap output = input.copy(input.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(output);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int wordLen = 15;//一行15个字
        int length = text.length();
        if (length > wordLen){//大于一行
            // Text over 15 characters is split into 15-character lines. For example, 20 characters
            // gives hang = ceil(20/15) - 1 = 1, so two lines are drawn: characters 0–15 and 15–20.
            // 30 characters also give two lines.
            int hang = (int) Math.ceil((double) length / wordLen) - 1;//一共需要换行的次数
            Log.d("ysk-img","需要换行"+hang+"次");
            int x = 0;//水印距离左边距的x坐标
            // Lines are spaced 2×textSize apart. Example: height 1000, textSize 20 and hang 1 give
            // startY = 1000 − 2·40 = 920, with the second line at 960.
            float startY = canvas.getHeight()-(hang+1)*(textSize*2);//挨着底部开始总坐标

            Log.d("ysk-img","X->："+x+" Y->："+startY);
            for (int i = 0; i<=hang ; i++){
                int left = i*wordLen;//每次截取字符的起始范围->结束范围
                int right = i*wordLen+wordLen;
                if (right>length){//最后一个截取的字符，注意小于
                    right = length;
                }
                Log.d("ysk-img","换行，第"+i+"行，截取字符"+left+"->"+right);
                String temp = text.substring(left, right);
                Log.d("ysk-img","截取后字符为："+temp);
                canvas.drawText(temp, x, (startY+i*(textSize*2)), paint);
            }
        }else {//不换行的情况
            float x = 0;//水印距离左边距的x坐标
            // A single line's baseline sits 2×textSize above the bottom edge, starting at the left
            // edge.
            float y = canvas.getHeight()-textSize*2;//获取canvas的绘图高度

            canvas.drawText(text, x, y, paint);
        }

        // The input is recycled only on request, and never when it is the output itself.
        if (recycle && !input.isRecycled() && output != input) {
            input.recycle();
        }

        return output;
    }

    /**
     * 判断原始图片是否有效
     * @param src 原始图片
     */
    private static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }
}
