/*
 * Loads the language and country from PrefStore on construction. The setters change them only in
 * memory, and apply() persists them. getLocalizedContext writes the locale into the context's
 * Resources configuration in place, so the change takes effect on that context immediately instead
 * of producing a new context.
 */
package com.mivanix.wp.custome;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.text.TextUtilsCompat;

import com.mivanix.wp.prefs.PrefStore;

import java.util.Locale;

/**
 * Keeps the app's language and country (Persian, Iran unless set otherwise) and applies them to a
 * context's resources. getLocalizedContext returns that same context (an Activity stays an
 * Activity).
 */
public class LocaleHelper {
    public static final String DEFAULT_LANGUAGE = "fa";
    public static final String DEFAULT_COUNTRY = "IR";
    static final String languagePref = "pref_language";
    static final String countryPref = "pref_country";
    Context context;
    String language;
    String country;

    public LocaleHelper(Context context) {
        this.context = context;
        // The defaults are used only when nothing is stored under the key.
        language = PrefStore.getString(context, languagePref, DEFAULT_LANGUAGE);
        country = PrefStore.getString(context, countryPref, DEFAULT_COUNTRY);
    }

    public void setLanguage(String language) {
        // Held in memory only; nothing is stored until apply().
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /** Stores the language and country and applies them to the context. */
    public void apply() {
        PrefStore.putString(context, languagePref, language);
        PrefStore.putString(context, countryPref, country);
        // The return value is not needed, because the effect is the in-place update of the
        // resources.
        getLocalizedContext();
    }

    public Locale getLocale() {
        // With the defaults this is new Locale("fa", "IR").
        return new Locale(language, country);
    }

    public Context getLocalizedContext() {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = getLocale();
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices get the
        // locale but not the layout direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(getLocale());
        }
        // The Configuration obtained from the resources is modified directly, and
        // updateConfiguration pushes it into that same Resources object.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /** View.LAYOUT_DIRECTION_RTL for a right-to-left language, else LAYOUT_DIRECTION_LTR. */
    public int getLayoutDirection() {
        // For example, "fa" yields the right-to-left direction.
        return TextUtilsCompat.getLayoutDirectionFromLocale(getLocale());
    }
}
