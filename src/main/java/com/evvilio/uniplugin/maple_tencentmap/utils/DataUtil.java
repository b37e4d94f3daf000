package com.evvilio.uniplugin.maple_tencentmap.utils;

import android.content.Context;

import java.util.List;

/**
 * 数据工具
 */
public class DataUtil {

    /**
     * False for null, blank text and the text "null" that "" + value makes of a missing value.
     */
    public static boolean isNotNull(String str) {
        return str != null && str.trim().length() > 0 && !"null".equals(str.trim());
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
