/*
 * Drives the account flows through the real screens under Robolectric, starting each from the home
 * screen's side menu: sign-in, account creation, password reset, verification, Facebook sign-in,
 * sign-out, loyalty points and guest-order import. The helper open taps a side-menu button, checks
 * which screen it launched, builds that activity from the captured intent and keeps the intent in
 * started. returnTo needs that same intent to hand the closed screen's result back to the home
 * screen, so each open must come before its returnTo. Outcomes are checked on views, toasts,
 * dialogs, dataset and the mails reported by server.
 */
package com.telvinor.android.sidebar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.sidebar.LoginActivity
import com.telvinor.android.ui.widget.TakeawayEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.widget.EditText
import com.facebook.login.widget.LoginButton
import com.telvinor.android.activity.dialog.PasswordDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import com.telvinor.android.activity.sidebar.CreateAccountActivity
import com.telvinor.android.activity.sidebar.ForgotPasswordActivity
import com.telvinor.android.activity.sidebar.VerifyAccountActivity
import com.telvinor.android.ui.util.TextProvider
import androidx.constraintlayout.widget.ConstraintLayout
import java.net.URL
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.sidebar.SidebarItem
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Sign in, create an account and the account screens, from the side menu of the home screen. */
class AccountTest : AppTest() {

    /**
     * Intent of the screen most recently launched by open; returnTo passes it to receiveResult so
     * the home screen sees the result as the reply to that launch. Each open overwrites it, so a
     * second open before returnTo would answer the wrong request.
     */
    private lateinit var started: Intent

    /** Opens the side menu; the host draws no frames, so they are drawn here to run its slide. */

    /** Opens the side menu, taps [button] and starts the screen it opens. */
    private fun <T : Activity> open(home: RestaurantListActivity, button: Int, type: Class<T>): T {
        openSideMenu(home)
        home.findViewById<View>(button).performClick()
        // nextStartedActivity takes the launch recorded by the click; the class-name check fails
        // the test if the button started some other screen.
        started = shadowOf(home).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        // Built from the captured intent so the screen gets the extras the home screen passed;
        // setup takes it through create, start and resume.
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /**
     * Fills both fields and taps confirm without waiting; callers wait for the outcome themselves,
     * through returnTo, a toast or a dialog.
     */
    private fun signIn(login: LoginActivity, email: String, password: String) {
        login.findViewById<TakeawayEditText>(R.id.loginEmailEditText).text = email
        login.findViewById<TakeawayEditText>(R.id.loginPasswordEditText).text = password
        login.findViewById<View>(R.id.loginConfirmButton).performClick()
    }

    /** Waits until [screen] closes, hands its result to the home screen as the system would, and opens the side menu there. */
    private fun returnTo(home: RestaurantListActivity, screen: Activity) {
        // The screen closes only after an asynchronous step, so its result code and intent are
        // read once isFinishing is true and not before.
        assertTrue(idleUntil { screen.isFinishing })
        // receiveResult matches the result to the original request intent, which is why started
        // must still refer to this screen.
        shadowOf(home).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        openSideMenu(home)
    }

    @Test
    fun signInShowsTheNameInTheSideMenu() {
        val home = startApp()
        val login = open(home, R.id.sidebarSignInButton, LoginActivity::class.java)
        // The address has spaces around it, so the test passes only if the padded input is
        // accepted.
        signIn(login, " jan@example.com ", "secret12")
        returnTo(home, login)
        assertTrue(texts(home.findViewById(R.id.sidebar)).contains("Jan Jansen"))
    }

    /**
     * Looks the string up in dataset by page, section and key, so the expected texts follow the
     * dataset's language instead of fixed wording.
     */
    private fun text(section: Int, string: Int) = TextProvider.get(dataset, R.string.takeaway_page, section, string)

    /** Whether the field shows its error below the input. */
    private fun hasError(field: TakeawayEditText) =
        (field.findViewById<View>(R.id.editTextError).layoutParams as ConstraintLayout.LayoutParams).topToBottom == R.id.internalEditText

    @Test
    fun eachLoginErrorHasItsMessage() {
        val login = open(startApp(), R.id.sidebarSignInButton, LoginActivity::class.java)
        // Confirming with both fields empty must flag both at once; hasError reads this from where
        // each error view is anchored.
        login.findViewById<View>(R.id.loginConfirmButton).performClick()
        assertTrue(hasError(login.findViewById(R.id.loginEmailEditText)) && hasError(login.findViewById(R.id.loginPasswordEditText)))
        // Two of the accounts below are expected to produce this same generic failure text.
        val failed = text(R.string.login_dialog_section, R.string.login_login_failed)
        for ((user, expected) in listOf("nobody@example.com" to failed, "jan@example.com" to failed, // 5101, 5102
                "new@example.com" to text(R.string.create_account_section, R.string.create_account_verification_login_email_unverified), // 5
                "old@example.com" to text(R.string.login_dialog_section, R.string.login_session_expired))) { // 5103
            // Cleared so the wait below cannot be met by the toast left over from the previous
            // account.
            ShadowToast.reset()
            signIn(login, user, if (user == "new@example.com") "secret56" else "secret78")
            // The address is the assertion message, so a failure names the case that broke.
            assertTrue(user, idleUntil { ShadowToast.getTextOfLatestToast() == expected })
            // Each failure must leave the login screen open, which is also what lets the next
            // iteration reuse it.
            assertTrue(!login.isFinishing)
        }
    }

    /**
     * Writes values in order into email, password, confirmation and name; with fewer than four
     * values, values[i] throws for the missing index.
     */
    private fun fill(create: CreateAccountActivity, vararg values: String) =
        listOf(R.id.signupEmail, R.id.signupPassword, R.id.signupPasswordConfirmation, R.id.signupName).forEachIndexed { i, id ->
            create.findViewById<TakeawayEditText>(id).text = values[i]
        }

    @Test
    fun aCreatedAccountCanSignInOnceVerified() {
        val home = startApp()
        val create = open(home, R.id.sidebarCreateAccountButton, CreateAccountActivity::class.java)
        fill(create, "ana@example.com", "secret78", "secret78", "Ana Alves")
        create.findViewById<View>(R.id.signupConfirmButton).performClick()
        var verify: Intent? = null
        // The verification screen starts only after the request returns, so the launch is polled;
        // the lambda keeps the intent for the checks below.
        assertTrue(idleUntil { verify = shadowOf(create).nextStartedActivity; verify != null })
        assertEquals(VerifyAccountActivity::class.java.name, verify!!.component!!.className)
        // Exactly one mail, of the account-creation kind, must have been sent, and only for the
        // new address.
        assertEquals(listOf("createaccount ana@example.com"), server.mails())
        // Requesting the verify URL directly completes verification, so the sign-in below runs
        // against a verified account.
        URL(server.url() + "/verify?email=ana@example.com").openStream().close()
        // The same home screen is reused, so open overwrites started with the login intent that
        // returnTo then answers.
        val login = open(home, R.id.sidebarSignInButton, LoginActivity::class.java)
        signIn(login, "ana@example.com", "secret78")
        returnTo(home, login)
        assertTrue(texts(home.findViewById(R.id.sidebar)).contains("Ana Alves"))
    }

    @Test
    fun createAccountChecksTheFieldsThenTheServer() {
        val create = open(startApp(), R.id.sidebarCreateAccountButton, CreateAccountActivity::class.java)
        val button = create.findViewById<View>(R.id.signupConfirmButton)
        // A name made of a single space must keep the button disabled, so it is not clicked in
        // that state.
        fill(create, "ana@example.com", "secret", "secret", " ")
        assertTrue(!button.isEnabled)
        // Passwords differing only in letter case must count as a mismatch and flag both password
        // fields.
        fill(create, "ana@example.com", "secret", "secreT", "Ana")
        button.performClick()
        assertTrue(hasError(create.findViewById(R.id.signupPassword)) && hasError(create.findViewById(R.id.signupPasswordConfirmation)))
        // Each triple names the field that must show the error; the wait covers errors that appear
        // only after an asynchronous step.
        for ((email, password, field) in listOf(Triple("jan@example.com", "secret78", R.id.signupEmail), // 10021
                Triple("ana.example.com", "secret78", R.id.signupEmail), Triple("ana@example.com", "secretpw", R.id.signupPassword))) { // 10024, 10023
            fill(create, email, password, password, "Ana")
            button.performClick()
            assertTrue(email, idleUntil { hasError(create.findViewById(field)) })
        }
        // No case may send a mail, which shows that none of the rejected inputs created an
        // account.
        assertEquals(emptyList<String>(), server.mails())
    }

    @Test
    fun forgotPasswordSendsTheMail() {
        val login = open(startApp(), R.id.sidebarSignInButton, LoginActivity::class.java)
        login.findViewById<TakeawayEditText>(R.id.loginEmailEditText).text = "jan@example.com"
        // The link inside the password field opens the forgot-password screen; the mail check
        // below expects the typed address to carry over.
        login.findViewById<TakeawayEditText>(R.id.loginPasswordEditText).findViewById<View>(R.id.editTextLink).performClick()
        // Built straight from the login's launch intent; no result is handed back afterwards.
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        forgot.findViewById<View>(R.id.forgotPasswordConfirmButton).performClick()
        assertTrue(idleUntil { forgot.isFinishing })
        assertEquals(listOf("resetpassword jan@example.com"), server.mails())
    }

    @Test
    fun anUnverifiedAccountCanHaveTheMailSentAgain() {
        val login = open(startApp(), R.id.sidebarSignInButton, LoginActivity::class.java)
        login.findViewById<TakeawayEditText>(R.id.loginEmailEditText).text = "new@example.com"
        login.findViewById<TakeawayEditText>(R.id.loginPasswordEditText).findViewById<View>(R.id.editTextLink).performClick()
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        forgot.findViewById<View>(R.id.forgotPasswordConfirmButton).performClick()
        var next: Intent? = null
        // For an unverified address the reset screen goes on to start the verification screen, so
        // that launch is polled.
        assertTrue(idleUntil { next = shadowOf(forgot).nextStartedActivity; next != null })
        val verify = Robolectric.buildActivity(VerifyAccountActivity::class.java, next).setup().get()
        // The verification screen must show the address it received through the chain of intents.
        assertTrue(texts(verify.window.decorView).any { it.contains("new@example.com") })
        verify.findViewById<View>(R.id.verifyAccountResendButton).performClick()
        // Compares the whole mail list, so any extra mail, such as a reset mail, fails the wait.
        assertTrue(idleUntil { server.mails() == listOf("resendverificationemail new@example.com") })
    }

    /**
     * With the defaults it signs in the first account from a fresh home screen; passing home
     * reuses an existing one, as the guest-order test does to sign in twice.
     */
    private fun signedIn(home: RestaurantListActivity = startApp(), email: String = "jan@example.com", password: String = "secret12"): RestaurantListActivity {
        val login = open(home, R.id.sidebarSignInButton, LoginActivity::class.java)
        signIn(login, email, password)
        returnTo(home, login)
        return home
    }

    @Test
    fun facebookSignInAfterACancelledStepShowsTheNameInTheSideMenu() {
        val home = startApp()
        val login = open(home, R.id.sidebarSignInButton, LoginActivity::class.java)
        val button = login.findViewById<TakeawayButton>(R.id.loginFacebookButton)
        // No token is set before this first click; the checks below expect the button back in its
        // idle state with the screen still open.
        button.performClick()
        // The spinner's animation loads on Lottie's threads, whose observer posts it to the main looper and ends.
        assertTrue(idleUntil { Thread.getAllStackTraces().keys.none { it.name == "LottieTaskObserver" } })
        // Runs the tasks the observer posted, before the button is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        // A text size above zero means the label is shown again after the spinner.
        assertTrue(!button.isLoading && button.textSize > 0 && !login.isFinishing)
        // Set before the touch so the next Facebook step receives this token.
        LoginButton.nextToken = "fb-token-jan"
        // A down and an up at (1,1) form a tap delivered through the touch path, not performClick.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        returnTo(home, login)
        assertTrue(texts(home.findViewById(R.id.sidebar)).contains("Jan Jansen"))
    }

    @Test
    fun theFacebookButtonKeepsItsLabelWhenStartedAgainBeforeTheSpinnerLoaded() {
        val login = open(startApp(), R.id.sidebarSignInButton, LoginActivity::class.java)
        val button = login.findViewById<TakeawayButton>(R.id.loginFacebookButton)
        // Captured before any spinner, to compare with the label after the second attempt.
        val size = button.textSize
        button.performClick()
        // The spinner's animation loads, but the main looper does not run yet: the user taps again before it shows.
        while (Thread.getAllStackTraces().keys.any { it.name == "LottieTaskObserver" }) Thread.sleep(20)
        LoginButton.nextToken = "fb-token-mai"
        button.performClick()
        // The spinner shows, then the sign-in stops to ask for the password of an account not yet linked.
        assertTrue(idleUntil { ShadowDialog.getShownDialogs().any { it is PasswordDialog } })
        // Zero tolerance: the label must come back to exactly its first size.
        assertEquals(size, button.textSize, 0f)
    }

    @Test
    fun aFacebookAccountNotYetLinkedAsksForThePassword() {
        val login = open(startApp(), R.id.sidebarSignInButton, LoginActivity::class.java)
        LoginButton.nextToken = "fb-token-mai"
        login.findViewById<View>(R.id.loginFacebookButton).performClick()
        assertTrue(idleUntil { ShadowDialog.getShownDialogs().any { it is PasswordDialog } })
        // Takes the same kind of dialog the wait found, to fill in the password.
        val dialog = ShadowDialog.getShownDialogs().first { it is PasswordDialog }
        dialog.findViewById<EditText>(R.id.passwordText).setText("secret90")
        dialog.findViewById<View>(R.id.passwordConfirmButton).performClick()
        // Success is read from dataset, as this test never hands the login result back to a home
        // screen.
        assertTrue(idleUntil { dataset.userInfo?.isLoggedIn == true })
        assertEquals("Mai Tran", dataset.userInfo!!.name)
    }

    @Test
    fun signOutFromTheSideMenu() {
        val home = signedIn()
        // A SidebarItem takes the click on its first child, not on the item itself.
        home.findViewById<SidebarItem>(R.id.sidebarLogout).getChildAt(0).performClick()
        // Advances the main looper clock by one second so delayed sign-out work runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // Checks not-true rather than false, so a cleared userInfo also passes.
        assertTrue(dataset.userInfo?.isLoggedIn != true)
        assertTrue(!texts(home.findViewById(R.id.sidebar)).contains("Jan Jansen"))
    }

    @Test
    fun loyaltyPointsShowInTheSideMenuAndOpenTheShop() {
        val home = signedIn()
        val shop = home.findViewById<SidebarItem>(R.id.sidebarLoyaltyShop)
        // The shop item's accessory view holds the points; the wait allows for them to load after
        // sign-in.
        val points = shop.accessoryView as TextView
        // The trailing space keeps a larger number that starts with the same digits from matching.
        assertTrue(idleUntil { points.text.startsWith("120 ") })
        shop.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("120") })
    }

    @Test
    fun oldGuestOrdersAreImportedAfterSignIn() {
        val home = signedIn(email = "lan@example.com", password = "secret34")
        // Signing in with this account ends with a prompt about its orders placed as a guest.
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(texts(prompt.window!!.decorView).any { it.contains("2 orders as a guest") })
        // The second button is chosen here; the final check relies on the prompt then not coming
        // back.
        prompt.findViewById<View>(R.id.alertSecondButton).performClick()
        // idleUntil serves only as a three-second wait here; its result is ignored because the
        // condition depends only on the clock.
        val sent = System.currentTimeMillis() + 3000
        idleUntil { System.currentTimeMillis() > sent }
        home.findViewById<SidebarItem>(R.id.sidebarLogout).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // Signs in again on the same home screen, which must not bring the prompt back.
        signedIn(home, "lan@example.com", "secret34")
        // Counts every guest-order dialog shown during the test; only the one from the first
        // sign-in may exist.
        assertEquals(1, ShadowDialog.getShownDialogs().count { texts(it.window!!.decorView).any { t -> t.contains("as a guest") } })
    }
}
