/*
 * Stand-in for the Android OpenCC library's ConversionType (not served by a Maven registry).
 */
package com.zqc.opencc.android.lib;

public enum ConversionType {
    /** Traditional to simplified Chinese. */
    T2S
}
