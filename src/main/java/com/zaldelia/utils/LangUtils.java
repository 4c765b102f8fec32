package com.zaldelia.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LangUtils {
    /**
     * Language table; "zh" is Chinese outside mainland China, "cn" mainland Chinese or Cantonese.
     */
    private static final String[] LANGUAGES = {"zh", "cn", "en", "ja", "ko", "de", "fr", "es", "pt",
            "ru", "it", "th", "in", "tr", "ar", "vi"};

    /**
     * @return the index in the table of the first UI locale's language, or -1 if it is not listed
     */
    public static int selectFirstLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.getLocales().isEmpty() ? Locale.getDefault() : config.getLocales().get(0);
        String language = locale.getLanguage();
        if ("zh".equals(language) || "yue".equals(language)) {
            language = "CN".equalsIgnoreCase(locale.getCountry()) || "yue".equals(language) ? "cn" : "zh";
        } else if ("id".equals(language)) {
            language = "in";
        }
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                return i;
            }
        }
        return -1;
    }
}
