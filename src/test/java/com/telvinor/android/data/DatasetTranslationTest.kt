/*
 * Checks under Robolectric how the application's Dataset resolves texts: a Vietnamese text comes
 * back in Vietnamese, a French lookup with no French text falls back to English, and an unknown
 * key comes back as the key itself.
 */
package com.telvinor.android.data

import com.telvinor.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatasetTranslationTest {
    @Test
    fun textsComeInTheCurrentLanguageElseEnglishElseTheKey() {
        val dataset = RuntimeEnvironment.getApplication() as Dataset
        dataset.setCurrentLanguage(Language("Tiếng Việt", "vi"))

        assertEquals("Đang tải", dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_loading_title))
        // After switching to French, the English title is expected, so the lookup falls back to
        // English.
        dataset.setCurrentLanguage(Language("Français", "fr"))
        assertEquals("Connection problem",
            dataset.getString("takeaway_page", "dialog_section", "dialog_connection_problem_title"))
        assertEquals("no_such_text", dataset.getString("takeaway_page", "dialog_section", "no_such_text"))
        // getAAString is expected to give an empty string, not the key, for this id.
        assertEquals("", dataset.getAAString("new_99"))
    }
}
