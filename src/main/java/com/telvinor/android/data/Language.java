/*
 * Represents a selectable app language as a display name plus a short code, and maps that code to
 * a flag drawable. Ten code constants are defined, and getLanguageIcon switches over all of them.
 * Any other code falls back to the England drawable. Two languages are equal only when both the
 * name and the code match.
 */
package com.telvinor.android.data;

import com.telvinor.android.R;

public class Language {

    public static final String EN = "en";
    public static final String NL = "nl";
    public static final String DE = "de";
    public static final String BG = "bg";
    public static final String PT = "pt";
    public static final String PL = "pl";
    public static final String VI = "vi";
    public static final String IT = "it";
    public static final String FR = "fr";
    public static final String RO = "ro";

    private String languageCode = "";
    private String languageName = "";

    public Language(String languageName, String languageCode) {
        this.languageName = languageName;
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public
    int getLanguageIcon() {
        // A String switch compares with equals, so codes must match exactly, including case, and a
        // null code throws NullPointerException here. For example, new Language("Deutsch", "de")
        // yields R.drawable.germany, while "DE" or "es" falls to the default.
        switch (languageCode) {
            case EN:
                return R.drawable.england;
            case NL:
                return R.drawable.netherlands;
            case DE:
                return R.drawable.germany;
            case PT:
                return R.drawable.portugal;
            case PL:
                return R.drawable.poland;
            case IT:
                return R.drawable.italian;
            case BG:
                return R.drawable.bulgaria;
            case VI:
                return R.drawable.vietnam;
            case FR:
                return R.drawable.france;
            case RO:
                return R.drawable.romania;

            default:
                return R.drawable.england;
        }
    }

    @Override public boolean equals(Object obj) {
        // A null argument fails the instanceof check and returns false; a subclass instance
        // compares equal when its name and code match.
        if (obj instanceof Language) {
            Language language = (Language) obj;
            return getLanguageName().equals(language.getLanguageName()) && getLanguageCode().equals(
                    language.getLanguageCode());
        } else {
            return false;
        }
    }
}
