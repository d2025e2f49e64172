/*
 * Copies the legacy application's current language into TextProvider and LanguageRepository at
 * construction. The old Language becomes the newer Language type, and its code sets both targets.
 * If there is no current language or code, nothing changes.
 */
package com.telvinor.android.bridges.language

import com.telvinor.android.data.Language
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.repositories.enums.LanguageEnum
import com.telvinor.android.repositories.language.LanguageRepository
import com.telvinor.android.ui.util.TextProvider
import javax.inject.Inject

class LanguageBridge(private val application: TakeawayApplication) {

    @Inject
    lateinit var languageRepository: LanguageRepository

    init {
        // Injection is skipped when there is no component, which leaves the repository
        // uninitialised. It must still run before bridge, which reads the repository.
        TakeawayApplication.bridgeComponent?.inject(this)
        bridge()
    }

    private fun bridge() {
        val newLanguage = application.getCurrentLanguage()?.let { oldLanguage ->
            convertToNewLanguage(oldLanguage)
        }
        newLanguage?.languageCode?.let { languageCode ->
            TextProvider.setCurrentLanguage(languageCode)
            try {
                languageRepository.setCurrentLanguage(LanguageEnum.getValue(languageCode))
            } catch (exception: UninitializedPropertyAccessException) {
                // The repository is not injected when no bridge component is available
            }
        }
    }

    /**
     * Only the name and code are copied.
     */
    private fun convertToNewLanguage(oldLanguage: Language): com.telvinor.android.newarch.general.tools.texts.Language {
        return com.telvinor.android.newarch.general.tools.texts.Language(
            oldLanguage.languageName,
            oldLanguage.languageCode
        )
    }
}
