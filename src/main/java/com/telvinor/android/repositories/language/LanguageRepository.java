package com.telvinor.android.repositories.language;

import com.telvinor.android.repositories.enums.LanguageEnum;

import java.util.Locale;

/**
 * The language the new screens ask the services for; LanguageBridge keeps it equal to the app's.
 */
public class LanguageRepository {
    private LanguageEnum currentLanguage = LanguageEnum.getValue(Locale.getDefault().getLanguage());

    public LanguageEnum getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(LanguageEnum currentLanguage) {
        this.currentLanguage = currentLanguage;
    }
}
