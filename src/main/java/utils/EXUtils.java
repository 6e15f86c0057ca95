/*
 * Locale and UI helpers. The app language is stored as a language tag through AppAdapter under a
 * key taken from resources, and getAppLocale turns it into a Locale. selectLanguage applies that
 * locale by creating a configuration Context on Android N and later, or by updating resources in
 * place below N. getDstLang and isCN read the same stored tag, and the remaining methods handle
 * focus, toasts, streams and time text.
 */
package utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.hqyc.ai.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

//多语言 针对中文分繁简
public class EXUtils {

    /**
     * A null or empty tag falls back to the device default; any other tag is parsed as BCP 47, for
     * example "zh-Hant-TW" or "en".
     */
    public static Locale getLocale(Context ctx, String lang) {
        return (TextUtils.isEmpty(lang) ? Locale.getDefault()
                : Locale.forLanguageTag(lang));
    }

    /**
     * Called by selectLanguage only below Android N, where updateConfiguration writes the changed
     * configuration back into the same Resources.
     */
    private static void applyLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, dm);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context ctx, Locale locale) {
        Context updatedContext;
        Resources resources = ctx.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.setLocales(new LocaleList(locale));
        // Gives back a new Context, so the locale takes effect only for code that uses the
        // returned object.
        updatedContext = ctx.createConfigurationContext(configuration);

        return updatedContext;
    }

    public static void focusV(View v, boolean focus, boolean requestFocus) {
        if (v != null) {
            v.setFocusable(focus);
            if (requestFocus && focus) {
                v.requestFocus();
            }
        }
    }

    /**
     * 获取app设置的语言
     *
     * @param ctx
     * @return
     */
    public static Locale getAppLocale(Context ctx) {
        // Reads the stored tag under the key named by R.string.app_language; an empty value makes
        // getLocale use the default locale.
        String lang = AppAdapter.getInstance().getStr(AppMain.res().getString(R.string.app_language));
        return getLocale(ctx, lang);
    }


    /**
     * 获取翻译的目标语言参数
     *
     * @param ctx
     * @return String
     */

    public static String getDstLang(Context ctx) {
        Locale appLocale = getAppLocale(ctx);
        String country = appLocale.getCountry().trim();
        String lang = appLocale.getLanguage().trim();
        MLog.d("EXUtils", "getDstLang " + country + " " + lang);
        if (lang.equals("zh")) {
            Resources res = ctx.getResources();
            lang = res.getString(R.string.google_translation_def_simplified_chinese_lang);
            String traditionalLang = res.getString(R.string.google_translation_def_traditional_chinese_lang);
            // Locale.toString puts the script after "_#", as in zh_TW_#Hant or zh__#Hant. The text
            // after that marker replaces the country, so a script wins over the region.
            String locale = appLocale.toString().trim();
            int offset = 0;
            if (locale.contains("_#")) {
                offset = locale.indexOf("_#") + 2;
            }
            country = (offset > 0 && offset < locale.length()) ? locale.substring(offset) : country;
            // A plain "zh" tag has neither region nor script and gets the simplified value.
            if (TextUtils.isEmpty(country))
                return lang;
            // Example: zh-TW yields TW and zh-Hant yields Hant, and both return the traditional
            // value; zh-CN falls through to the simplified value.
            if (country.equalsIgnoreCase(("HK"))
                    || country.equalsIgnoreCase(("TW"))
                    || country.equalsIgnoreCase(("HANT"))) {
                return traditionalLang;
            }
        }
        // A language other than zh is returned as its bare code, for example "en".
        return lang;
    }

    public static Context selectLanguage(Context ctx, String languageTag) {
        Locale locale = getLocale(ctx, languageTag);
        MLog.d("selectLanguage", locale.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the caller must use the returned Context; below N the given Context's
            // resources are changed and the same object is returned.
            ctx = createConfigurationResources(ctx, locale);
        } else {
            applyLanguage(ctx, locale);
        }
        return ctx;
    }

    /**
     * 更新语言
     *
     * @param ctx 要更新的Context
     * @return 更新过language的Context
     */
    public static Context updateLanguage(Context ctx) {
        String lang = AppAdapter.getInstance().getStr(AppMain.res().getString(R.string.app_language));
        return selectLanguage(ctx, lang);
    }

    /**
     * Toast提示
     *
     * @param context
     * @param text
     * @param gravity
     * @param offX
     * @param offY
     * @param size    字体大小
     */
    public static void showToast(Context context, String text, int gravity, int offX, int offY, int size) {
        // Inflates a custom layout so the text size can be set; setTextSize takes the value in
        // scaled pixels.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView tv = view.findViewById(R.id.toast_text);
        tv.setTextSize(size);
        tv.setText(text);

        Toast toast = new Toast(context);
        toast.setGravity(gravity, offX, offY);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 设置界面语言
     *
     * @param context
     * @param lang    zh-Hans  zh-Hant
     */
    public static void switchLanguage(Context context, String lang) {
        AppAdapter appAdapter = AppAdapter.getInstance();
        String key = AppMain.res().getString(R.string.app_language);
        String language = appAdapter.getStr(key);
        // An empty lang clears the stored key, so later lookups fall back to the device default
        // locale.
        if (TextUtils.isEmpty(lang)) {
            //默认
            if (language != lang) {
                appAdapter.remove(key);
                //修改多语言sp
                selectLanguage(context, lang);
            }
        } else if (TextUtils.isEmpty(language) || !language.equals(lang)) {
            appAdapter.saveStr(key, lang);
            //修改多语言sp
            selectLanguage(context, lang);
        }
    }

    public static String inputStreamToString(InputStream in) {
        try {
            // Reads to the end of the stream: available() may report fewer bytes than the stream
            // holds, and one read may fill only part of the array.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes with the platform default charset and leaves the stream open, so the caller
            // owns it and must close it. Returns null after an IOException.
            return out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats seconds into time format. ie 73 => 00:01:13
     *
     * @return
     */
    public static String secToTime(int time) {
        // Zero or negative seconds give all zeros.
        if (time <= 0) {
            return "00:00:00";
        } else {
            int min = time / 60;
            // Under one hour the hour field is fixed at 00: 73 gives min 1 and sec 13, so
            // "00:01:13".
            if (min < 60) {
                int sec = time % 60;
                StringBuilder sb = new StringBuilder();
                sb.append("00:").append(unitFormat(min)).append(":").append(unitFormat(sec));
                return sb.toString();
            } else {
                int hours = min / 60;
                // 100 hours or more (360000 s and up) is capped rather than shown with three hour
                // digits.
                if (hours > 99) {
                    return "99:59:59";
                }
                // Example: 3725 s gives min 62, then hours 1, min 2 and sec 5, so "01:02:05".
                min = min % 60;
                int sec = time % 60;
                StringBuilder sb = new StringBuilder();
                sb.append(unitFormat(hours)).append(":").append(unitFormat(min)).append(":").append(unitFormat(sec));
                return sb.toString();
            }
        }
    }

    public static String unitFormat(int i) {
        String retStr;
        // Pads 0–9 to two digits, for example 7 becomes "07"; negative and larger values are
        // printed unchanged.
        if (i >= 0 && i < 10) {
            retStr = String.format("0%d", i);
        } else {
            retStr = String.format("%d", i);
        }
        return retStr;
    }
    /**
     * 是否中文
     *
     * @param ctx
     * @return
     */
    public static boolean isCN(Context ctx) {
        Locale locale = getAppLocale(ctx);
        MLog.d("isCN", locale.toString());
        // True for any zh locale whatever its region or script, for example zh-TW.
        return locale.getLanguage().contains("zh");
    }
}
