/*
 * Converts between the app's language codes, stored under "LanguageConstant_language", and Java
 * Locales, and applies a chosen locale to a Context. toCodeForLanguage turns a system language and
 * country into an app code, codeToLocale turns an app code back into a Locale, and toJavaLocale
 * maps the system language and country when no code is stored. applyLanguage picks between those
 * two paths; applyLocale then snaps the Locale to a JVM-available one, sets the JVM default and
 * returns a Context configured with it. saveLanguage applies the locale and then stores the code,
 * which getCurrentLanguage and isLanguageChanged read afterwards.
 */
package com.cylerix.core.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;
import com.cylerix.core.R;
import com.cylerix.core.module.CoreService;

import java.util.Locale;

public class LanguageUtil {
    /**
     * 当前应用语言是否改变过
     */
    public static boolean isLanguageChanged() {
        // With no stored code the app follows the system, so nothing has changed.
        String lang1 = ConfigMng.getInstance().getString("LanguageConstant_language", null);
        if (!TextUtils.isEmpty(lang1)) {
            Locale lang2 = codeToLocale(lang1);
            Locale systemLanguage = getSystemLocale();
            if (lang2 == null) {
                return true;
            }
            // A different language counts as changed: stored "jp" gives ja, which differs from a
            // system en.
            if (!systemLanguage.getLanguage().equals(lang2.getLanguage())) {
                return true;
            }
            // With the same language, only the country decides. Locale countries are "" when
            // unset, so stored "pt" against a system pt_BR compares "BR" with "" and reports a
            // change.
            boolean ret = systemLanguage.getCountry() != null && !systemLanguage.getCountry().equals(lang2.getCountry());
            return ret;
        }
        return false;
    }

    /**
     * 获取当前APP语言code
     */
    @Nullable
    public static String getCurrentLanguage() {
        String language = ConfigMng.getInstance().getString("LanguageConstant_language", "");
        if (!TextUtils.isEmpty(language)) {
            // Stored pt_br is reported as pt; every other stored code is returned as stored.
            if (language.equals("pt_br")) {
                language = "pt";
            }
            return language;
        }
        // With nothing stored, the system code is tested against array c by prefix, and the first
        // match returns the array b entry at the same index. The loop runs over b's length, so c
        // needs at least as many entries.
        language = getSystemLanguageCode();
        Context context = CoreService.getInstance().getContext();
        if (null != context) {
            String[] langauges = context.getResources().getStringArray(R.array.b);
            String[] systemCodes = context.getResources().getStringArray(R.array.c);
            for (int i = 0; i < langauges.length; i++) {
                String systemCodePrefix = systemCodes[i];
                if (!TextUtils.isEmpty(systemCodePrefix) && language.startsWith(systemCodePrefix)) {
                    language = langauges[i];
                    return language;
                }
            }
        }
        // Falls back to en when no context is available or no prefix matches.
        language = "en";
        return language;
    }

    public static String getSystemLanguageCode() {
        Locale locale = getSystemLocale();
        return localeToCode(locale);
    }

    @NonNull
    public static String localeToCode(Locale locale) {
        // A null locale gives an empty string.
        if (locale != null) {
            String language = locale.getLanguage();
            String country = null;
            if ("zh".equals(language)) {
                // The country comes from the device rather than the locale, except when the script
                // tag below decides it.
                country = DeviceUtil.getCountryCode();
                // A script tag outranks the device country: a locale printed as "zh_TW_#Hant" or
                // "zh__#Hant" always gives zh_TW.
                if (locale.toString().endsWith("_#Hant")) {
                    country = "TW";
                    return language + "_" + country;
                }
                if (locale.toString().endsWith("_#Hans")) {
                    country = "CN";
                    return language + "_" + country;
                }
                String retLanguage = LanguageUtil.toCodeForLanguage(language, country);
                if (retLanguage != null) {
                    return retLanguage;
                }
            } else {
                country = DeviceUtil.getCountryCode();
                String retLanguage = LanguageUtil.toCodeForLanguage(language, country);
                if (retLanguage != null) {
                    return retLanguage;
                }
            }
        }
        return "";

    }

    @Nullable
    public static String getLanguageServerId(Context context) {
        if (context == null) {
            return null;
        }
        String language = getCurrentLanguage();
        // The current code is located in array b and the array a entry at the same index is
        // returned; an unmatched code silently uses index 0, and a must be at least as long as b.
        String[] languages = context.getResources().getStringArray(R.array.b);
        String[] languageIds = context.getResources().getStringArray(R.array.a);
        int index = 0;
        for (int i = 0, len = languages.length; i < len; i++) {
            if (languages[i].equals(language)) {
                index = i;
                break;
            }
        }
        String languageId = languageIds[index];
        UiLogger.logLink("getLanguageServerID " + languageId);

        return languageId;
    }

    @TargetApi(value = Build.VERSION_CODES.N)
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale() {
        return DeviceUtil.getCurrentLocale();
    }

    public static Context applyCurrentLanguage(Context context) {
        String lang = getCurrentLanguage();
        return applyLanguage(context, lang);
    }

    public static Context applyLanguage(Context context, String language) {
        UiLogger.logLink("initLanguageConfig " + language);
        // An empty code means follow the system, so the system language and country go through
        // toJavaLocale; for example any KZ region becomes ru.
        if (TextUtils.isEmpty(language)) {
            // 系统语言
            Locale systemLocale = LanguageUtil.getSystemLocale();
            Locale locale = LanguageUtil.toJavaLocale(systemLocale.getLanguage(), systemLocale.getCountry());
            return applyLocale(context, locale);
        }
        Locale locale = codeToLocale(language);
        return applyLocale(context, locale);
    }


    public static boolean isRussianRegion(String language, String regin) {
        // True for any of the nine listed regions, or when the language is ru in any letter case.
        return "AM".equals(regin) || "GE".equals(regin) || "UA".equals(regin) || "TJ".equals(regin) || "KZ".equals(regin)
                || "BY".equals(regin) || "AZ".equals(regin) || "TM".equals(regin) || "KG".equals(regin) || "ru".equalsIgnoreCase(language);
    }

    /**
     * code -> Java.Locale
     */
    public static Locale toJavaLocale(String language, String country) {
        // 亚美尼亚、格鲁吉亚、乌克兰、塔吉克斯坦、哈萨克斯坦、白俄罗斯、阿塞拜疆、土库曼斯坦、吉尔吉斯斯坦
        if (isRussianRegion(language, country)) {
            // The region test is checked first, so zh with region UA gives ru, not Chinese.
            return new Locale("ru");
        } else if ("zh".equals(language) && "CN".equals(country)) {
            return new Locale("zh", "CN");
        } else if ("zh".equals(language) && "TW".equals(country)) {
            return new Locale("zh", "TW");
        } else if ("kr".equals(language)) {
            return new Locale("ko");
        } else if ("id".equals(language)) {
            return new Locale("in");
        } else if ("jp".equals(language)) {
            return new Locale("ja");
        } else if ("arb".equals(language)) {
            return new Locale("ar");
        } else if ("vn".equals(language)) {
            return new Locale("vi");
        } else if ("uk".equals(language)) {
            return new Locale("ua");
        } else if ("tl".equals(language) || "fil".equals(language)) {
            // 菲律宾，fil和他加禄都是指菲律宾官方语言，只是不同的标识符
            return new Locale("phi");
        } else {
            // Unlisted languages become a language-only Locale and the country is dropped, so en
            // with US gives en.
            return new Locale(language);
        }
    }

    /**
     * Java.Locale -> code
     */
    public static String toCodeForLanguage(String language, String country) {
        // Region decides first, as in toJavaLocale; after that the checks use the language only.
        if (isRussianRegion(language, country)) {
            return "ru";
        } else if ("zh".equals(language) && "CN".equals(country)) {
            return "zh_CN";
        } else if ("zh".equals(language)) {
            // Any zh country other than CN, including an empty or null one, falls here.
            return "zh_TW";
        } else if ("in".equals(language)) {
            return "id";
        } else if ("ar".equals(language)) {
            return "arb";
        } else if ("vi".equals(language)) {
            return "vn";
        } else if ("ua".equals(language)) {
            return "uk";
        } else if ("pt".equals(language)) {
            // pt_PT -> pt
            return "pt";
        } else if ("tl".equals(language) || "fil".equals(language)) {
            // 菲律宾，fil和他加禄都是指菲律宾官方语言，只是不同的标识符
            return "phi";
        } else if ("es".equals(language)) {
            // Every Spanish locale, Spain included, maps to es_la.
            return "es_la";
        } else {
            // Unlisted languages pass through unchanged, so en gives en.
            return language;
        }
    }

    /**
     * API需要的i18n -> Java.Locale
     */
    public static Locale codeToLocale(String code) {
        // Exact string matches only; es_la gives es, pt_br and pt give pt.
        if ("zh_TW".equals(code)) {
            return new Locale("zh", "TW");
        } else if ("zh_CN".equals(code)) {
            return new Locale("zh", "CN");
        } else if ("kr".equals(code)) {
            return new Locale("ko");
        } else if ("id".equals(code)) {
            return new Locale("in");
        } else if ("jp".equals(code)) {
            return new Locale("ja");
        } else if ("arb".equals(code)) {
            return new Locale("ar");
        } else if ("vn".equals(code)) {
            return new Locale("vi");
        } else if ("uk".equals(code)) {
            return new Locale("ua");
        } else if ("pt_br".equals(code) || "pt".equals(code)) {
            return new Locale("pt");
        } else if ("es_la".equals(code)) {
            return new Locale("es");
        } else if ("tl".equals(code) || "fil".equals(code)) {
            // 菲律宾，fil和他加禄都是指菲律宾官方语言，只是不同的标识符
            return new Locale("phi");
        } else {
            // Any other code is used verbatim as the language, with no country.
            return new Locale(code);
        }
    }

    /**
     * Returns the same context when its locale already matches; otherwise it changes the
     * resources' configuration in place and, on API 17 and up, returns a new configuration
     * context. A null context gives null.
     */
    public static Context updateContextLocale(Context context, Locale locale) {
        if (context == null) {
            return null;
        }
        Configuration configuration;
        Resources resources = context.getResources();
        configuration = resources.getConfiguration();
        Locale contextLocale = DeviceUtil.getLocaleFromConfig(configuration);
        // When the current locale cannot be read, the update always runs.
        if (contextLocale == null) {
            // 无法获取context的语言，需更新
        } else if (!(!locale.getLanguage().equals(contextLocale.getLanguage()))) {
            // context语言与目标语言相同
            String targetCountry = locale.getCountry();
            // Locale countries are never null, so an empty target country matches only an empty
            // context country; target ko against a context in ko_KR still updates.
            if (targetCountry == null || targetCountry.equals(contextLocale.getCountry())) {
                // 无需更新
                return context;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sets the layout direction from the locale, so ar gives right-to-left.
            configuration.setLayoutDirection(locale);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                configuration.setLocales(localeList);
            }
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
        }
        // Also pushes the configuration into the original resources, so the passed-in context
        // changes on every API level too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * 匹配系统内可用语言
     */
    public static Locale matchAvailableLocale(Locale pref) {
        // Chooses the first available locale with an equal language and an equal country. A
        // Locale's country is never null, so a target with an empty country matches only an
        // available locale with an empty country. With no match, or on any Throwable, the input is
        // returned.
        try {
            Locale ret = pref;
            final String language = pref.getLanguage();
            final String country = pref.getCountry();
            Locale[] locales = Locale.getAvailableLocales();
            for (Locale locale : locales) {
                if (language.equals(locale.getLanguage())) {
                    String localeCountry = locale.getCountry();
                    if (country == null || country.equals(localeCountry)) {
                        ret = locale;
                        break;
                    }
                }
            }
            return ret;
        } catch (Throwable e) {
            return pref;
        }
    }

    @Nullable
    public static Context applyLocale(Context context, Locale locale) {
        Context result = context;
        if (context != null && locale != null) {
            Locale target = matchAvailableLocale(locale);
            // Changes the JVM-wide default Locale, which affects formatting across the whole
            // process.
            Locale.setDefault(target);
            result = updateContextLocale(context, target);
        }
        return result;
    }

    /**
     * 保存语言设置
     */
    public static void saveLanguage(Context context, String lang) {
        // Applies the locale before saving; the Context returned by applyLocale is discarded here,
        // so only the in-place resource change and the JVM default take effect.
        LanguageUtil.applyLocale(context, codeToLocale(lang));
        ConfigUtil configUtil = ConfigMng.getInstance();
        // Stores the raw code, so a saved pt_br is later reported as pt by getCurrentLanguage.
        configUtil.putString2("LanguageConstant_language", lang);
        configUtil.commit();
    }
}
