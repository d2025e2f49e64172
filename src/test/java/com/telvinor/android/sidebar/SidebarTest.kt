/*
 * Opens side-menu pages from the home screen and checks what each does: newsletter subscription,
 * the legal page URL, country and language switching, the how-to-order video, mail intents, and a
 * connection dialog that survives recreation. tap opens the menu, clicks an item and waits for the
 * activity it launches. pick builds that list picker, taps a row and returns the picker's result
 * to the home screen, so each pick follows a tap that supplied its intent. A country change starts
 * a fresh home screen intent, which a test either builds as a new activity or hands to
 * homeController.newIntent before going on.
 */
package com.telvinor.android.sidebar

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.dialogs.ConnectionErrorDialogFragment
import com.telvinor.android.newarch.personalinformation.PersonalInformationActivity
import com.telvinor.android.newarch.sidemenu.LegalInfoActivity
import com.telvinor.android.ui.activity.ListPickerActivity
import com.telvinor.android.views.SwitchPreferenceView
import com.telvinor.android.ui.widget.sidebar.SidebarItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.telvinor.android.activity.YoutubePlayerActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The side menu's own pages: personal information, loyalty points, legal pages, country and language. */
class SidebarTest : AppTest() {


    /** Taps [item] in the open side menu; returns the screen it starts (after the config reload some items wait for). */
    private fun tap(home: RestaurantListActivity, item: Int): Intent {
        openSideMenu(home)
        // A SidebarItem takes clicks on its first child; any other view is clicked directly.
        home.findViewById<View>(item).let { if (it is SidebarItem) it.getChildAt(0) else it }.performClick()
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(home).nextStartedActivity; next != null })
        // Safe to force-unwrap because the assertion above has already required a launch.
        return next!!
    }

    /** Taps row [row] of the picker and hands its result back to the home screen. */
    private fun pick(home: RestaurantListActivity, intent: Intent, row: Int) {
        val picker = Robolectric.buildActivity(ListPickerActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.listPicker)
        // Measured and laid out by hand in a 1000 by 2000 box so the RecyclerView binds view
        // holders; without layout findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The row must fall inside that box; an index of -1, from an indexOf or indexOfFirst that
        // found nothing, also ends in that null.
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.pickerItem).performClick()
        // The picker must close on the tap itself, with no waiting.
        assertTrue(picker.isFinishing)
        shadowOf(home).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // One second of idling lets the home screen apply the choice before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
    }

    @Test
    fun personalInformationSubscribesToTheNewsletter() {
        val home = startApp()
        // Set before the screen opens so the newsletter state is loaded for this address.
        dataset.email = "ana@example.com"
        val screen = Robolectric.buildActivity(PersonalInformationActivity::class.java, tap(home, R.id.sidebarUserPersonalInfoButton)).setup().get()
        val newsletter = screen.findViewById<SwitchPreferenceView>(R.id.personalInformationNewsletter)
        // The switch is busy while its state loads; it is read only once loading ends.
        assertTrue(idleUntil { !newsletter.inProgress })
        assertTrue(!newsletter.checked)
        newsletter.performClick()
        assertTrue(idleUntil { !newsletter.inProgress })
        assertTrue(newsletter.checked)
    }

    @Test
    fun legalPagesOpenTheirUrl() {
        val home = startApp()
        val intent = tap(home, R.id.sidebarPrivacyPolicy)
        // The type extra must be 3; 0 is the default returned when the extra is missing.
        assertEquals(3, intent.getIntExtra("legal_info_type", 0))
        val page = Robolectric.buildActivity(LegalInfoActivity::class.java, intent).setup().get()
        val web = shadowOf(page.findViewById<android.webkit.WebView>(R.id.legalInfoWebView))
        assertTrue(idleUntil { web.lastLoadedUrl != null })
        assertEquals("https://www.vietnam.example/en/privacy", web.lastLoadedUrl)
    }

    @Test
    fun countryPickerSwitchesTheCountryAndKeepsItWhenTheSelectedRowIsTappedAgain() {
        val home = startApp()
        // Kept to show that re-picking the selected row leaves this very object in place.
        val current = dataset.currentCountry
        val intent = tap(home, R.id.sidebarCountry)
        // The row index is the country's position in dataset.countryList, so this relies on the
        // picker listing countries in that order.
        pick(home, intent, dataset.countryList.indexOf(current))
        // === checks identity, so a reload that created an equal but new country object would
        // fail.
        assertTrue(dataset.currentCountry === current)
        pick(home, tap(home, R.id.sidebarCountry), dataset.countryList.indexOfFirst { it.isoCode == "NL" })
        assertEquals("NL", dataset.currentCountry.isoCode)
    }

    @Test
    fun languagePickerChangesTheLanguageAndItsLabels() {
        val first = startApp()
        pick(first, tap(first, R.id.sidebarCountry), dataset.countryList.indexOfFirst { it.isoCode == "NL" })
        // Switching country starts a new home screen, which is built from the launched intent and
        // used for the rest of the test.
        val home = Robolectric.buildActivity(RestaurantListActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        // The English label must show before the language changes.
        assertTrue(idleUntil { texts(home.window.decorView).contains("Delivery") })
        pick(home, tap(home, R.id.sidebarLanguage), dataset.languages.indexOfFirst { it.languageCode == "nl" })
        assertEquals("nl", dataset.currentLanguage.languageCode)
        // The label must change on this same screen, without building a new one.
        assertTrue(texts(home.window.decorView).contains("Bezorgen"))
    }

    @Test
    fun choosingGermanyInDutchShowsGermanLabelsAndNoDutchRows() {
        val home = startApp()
        pick(home, tap(home, R.id.sidebarCountry), dataset.countryList.indexOfFirst { it.isoCode == "NL" })
        // Unlike the test above, the country's new intent goes to the existing home screen.
        homeController.newIntent(shadowOf(home).nextStartedActivity)
        pick(home, tap(home, R.id.sidebarLanguage), dataset.languages.indexOfFirst { it.languageCode == "nl" })
        // A postcode search fired through the editor action loads the restaurant list.
        home.findViewById<EditText>(R.id.headerLocationText).apply { setText("1234AB") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(idleUntil { texts(home.window.decorView).contains("Pizzeria Roma") })
        pick(home, tap(home, R.id.sidebarCountry), dataset.countryList.indexOfFirst { it.isoCode == "DE" })
        homeController.newIntent(shadowOf(home).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        val shown = texts(home.window.decorView)
        // After the switch to DE the German label must show, while the Dutch label and the earlier
        // search result must be gone; the shown texts are the failure message.
        assertTrue(shown.toString(), shown.contains("Lieferung") && "Bezorgen" !in shown && "Pizzeria Roma" !in shown)
    }

    @Test
    fun howToOrderPlaysTheCountrysVideo() {
        val player = Robolectric.buildActivity(YoutubePlayerActivity::class.java, tap(startApp(), R.id.sidebarHowToOrder)).setup().get()
        // The player must show a text naming this country's video.
        assertTrue(idleUntil { texts(player.window.decorView).contains("how-to-order-vn") })
    }

    @Test
    fun feedbackAndHelpWriteAMail() {
        val home = startApp()
        for ((item, to, subject) in listOf(Triple(R.id.sidebarFeedback, "info@fooddelivery.example", R.string.sidebar_mail_subject_feedback_and),
                Triple(R.id.sidebarHelp, "support@vietnam.example", R.string.sidebar_mail_subject_cs_and))) {
            // The started intent carries the mail intent in EXTRA_INTENT, which is unwrapped
            // before checking.
            val mail = tap(home, item).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("mailto:$to", mail.dataString)
            // Only the start of the subject is compared: the localized subject followed by " - [";
            // what follows the bracket is not checked.
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith(dataset.getString(R.string.takeaway_page, R.string.sidebar_section, subject) + " - ["))
        }
    }

    @Test
    fun theConnectionDialogStillRetriesOnceTheHomeScreenIsRecreated() {
        var retried = false
        // Shown on the first home instance, with a callback that closes over retried.
        ConnectionErrorDialogFragment.Builder(startApp()).setRetryCallback { retried = true }.build().show(homeController.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // recreate replaces the activity, so the dialog is then looked up on the new instance by
        // its tag, and the retry must still reach the callback set before.
        homeController.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (homeController.get().supportFragmentManager.findFragmentByTag("CONNECTION_ERROR_DIALOG") as ConnectionErrorDialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(retried)
    }
}
