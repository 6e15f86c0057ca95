/*
 * Stand-in for the Android OpenCC library's ChineseConverter (an NDK library not served by a
 * Maven registry): hands the conversion on to opencc4j.
 */
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public final class ChineseConverter {
    private ChineseConverter() {
    }

    public static String convert(String text, ConversionType type, Context context) {
        return ZhConverterUtil.toSimple(text);
    }
}
