/*
 * Builds and drives a navigation drawer fragment that shows the user's account state, loyalty
 * points, help and legal links, and country, language and debug URL pickers. onCreate reads the
 * Dataset from the application, injects the view model factory, initialises the SidebarViewModel
 * once and subscribes to its feature URL streams. Each onResume waits for one layout pass and then
 * calls setup, which reads Dataset state and wires every section's views and click listeners.
 * Pickers and login screens are launched with the request codes in the companion object, and
 * onActivityResult applies what they return. The host calls onOpened, onClosed,
 * notifyAuthenticationStatusChanged and setInboxMessageCount to keep the drawer current.
 */
package com.telvinor.android.activity.sidebar

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.telvinor.android.EventTrackerManager
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.activity.YoutubePlayerActivity
import com.telvinor.android.activity.dialog.FavoriteDialog
import com.telvinor.android.activity.dialog.OrderHistoryDialog
import com.telvinor.android.bridges.countries.ConfigBridge
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.sidebar.SidebarViewModel
import com.telvinor.android.data.Dataset
import com.telvinor.android.data.Language
import com.telvinor.android.data.UserInfo
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.requests.XMLRequestHelper
import com.telvinor.android.ui.activity.ListPickerActivity
import com.telvinor.android.ui.util.TextProvider
import com.telvinor.android.ui.widget.AutoOrientationLinearLayout
import com.telvinor.android.ui.widget.SnackbarType
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayTextView
import com.telvinor.android.ui.widget.fromHTML
import com.telvinor.android.ui.widget.setTranslatableText
import com.telvinor.android.ui.widget.setTranslatableTextPrefix
import com.telvinor.android.ui.widget.setType
import com.telvinor.android.ui.widget.sidebar.SidebarGroup
import com.telvinor.android.ui.widget.sidebar.SidebarItem
import com.telvinor.android.ui.widget.sidebar.SidebarSubItem
import com.telvinor.android.util.RandomStringGenerator
import javax.inject.Inject
import com.telvinor.android.repositories.service.RequestError

/**
 * Holds no view references as fields; every setup step looks its views up again, so the setup
 * functions can run many times, on each resume, after a language change or after an authentication
 * change.
 */
class RedesignedSidebar : Fragment() {

    companion object {
        /**
         * Intent extra key that the login and create-account result branches read to carry an
         * already typed email into the next screen they open.
         */
        const val EXTRA_PREFILLED_EMAIL = "prefilled_email"

        /**
         * Custom result codes, alongside Activity.RESULT_OK, that the REQUEST_CODE_LOGIN branch of
         * onActivityResult reads to switch between the login and create-account screens.
         */
        const val RESULT_CODE_OPEN_LOGIN = 9001
        const val RESULT_CODE_OPEN_CREATE_ACCOUNT = 9002

        /**
         * Request codes that tell onActivityResult which picker or screen a result came from; they
         * have to differ from each other, or the results would be handled by the wrong branch.
         */
        const val REQUEST_CODE_SELECT_COUNTRY = 8012
        const val REQUEST_CODE_SELECT_LANGUAGE = 8013
        const val REQUEST_CODE_LOGIN = 8014
        const val REQUEST_CODE_SELECT_FEATUREURL = 8015
    }

    // region INJECTED COMPONENTS

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    // endregion

    // region COMPONENTS

    internal lateinit var dataset: Dataset

    /**
     * Lazy, so the factory is read on first access; that first access comes after the inject call
     * in onCreate, and reaching viewModel before injection would throw on the uninitialised
     * lateinit factory.
     */
    internal val viewModel: SidebarViewModel by lazy {
        ViewModelProviders.of(this, factory).get(SidebarViewModel::class.java)
    }

    // endregion

    // region LIFECYCLE

    override fun onCreate(savedInstanceState: Bundle?) {
        // The steps below depend on their order: dataset must be set before any setup code reads
        // it, and injection must happen before viewModel is first touched.
        super.onCreate(savedInstanceState)
        // The host application must implement Dataset; any other application class, or no attached
        // activity, makes this cast throw.
        dataset = activity?.application as Dataset
        // Fills the factory field; orderFlowComponent is nullable, and when it is null nothing is
        // injected.
        TakeawayApplication.orderFlowComponent?.inject(this)

        // The view model can outlive this fragment, for example across a configuration change, so
        // init runs only once per view model instance.
        if (!viewModel.initialized) {
            viewModel.init()
        }

        // Observers are registered here with the fragment as owner, before the view exists;
        // LiveData delivers to them only once the fragment is started, which is after
        // onCreateView.
        subscribeFeatureUrls()
    }

    /**
     * attachToRoot is false because the fragment machinery adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sidebar_redesigned, container, false)
    }

    /**
     * Registers a new listener on every resume, so setup runs again each time the fragment comes
     * back to the foreground.
     */
    override fun onResume() {
        super.onResume()

        // setup measures laid-out views (the authentication block height), so it waits for the
        // next global layout pass instead of running at once.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Calls setup before the listener is removed, so it runs only on the first layout
                // pass after this resume and not on every later one.
                setup()
                // Removing the listener inside its own callback makes it one-shot; without this,
                // setup would rerun on every layout change.
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    // endregion

    // region PUBLIC FUNCTIONS

    fun onOpened() {
        // The bridge is created only for what its constructor does; the instance is not kept.
        ConfigBridge(dataset, null)
        // Email and token are passed only when the user is logged in; a missing or logged-out
        // UserInfo sends null for both.
        viewModel.setUserAuthentication(
                dataset.userInfo?.takeIf { it.isLoggedIn }?.email,
                dataset.userInfo?.takeIf { it.isLoggedIn }?.token)
        // Called after the credentials are set, so the view model already has the current user
        // when it is told the drawer opened.
        viewModel.notifySidebarOpened()
    }

    fun onClosed() {
        // Collapses the expandable info section each time the drawer closes, so it reopens
        // collapsed; the view must exist when this is called.
        view!!.findViewById<SidebarItem>(R.id.sidebarInfo).collapse()
    }

    // endregion

    // region SETUP FUNCTIONS

    fun setup() {
        // In place of global layout, if rest is not ready, don't bother
        view!!.findViewById<TakeawayTextView>(R.id.sidebarUserName) ?: return

        // User Information
        setupPersonalInformationView()
        // Runs right after the personal information block because it moves the scrollable content
        // based on the same login state.
        setupAuthenticationView()

        // Inbox
        setupInbox()

        // Order History
        setupOrderHistory()

        // Favorites
        setupFavorites()

        // Loyalty Shop
        setupLoyaltyShop()

        // Information
        setupInfo()

        // Legal Information
        setupLegalInfo()

        // How To Order
        setupHowToOrder()

        // Feedback
        setupFeedback()

        // Help
        setupHelp()

        // Country Selector
        setupCountrySelector()

        // Language Selector
        setupLanguageSelector()

        // Logout
        setupLogout()

        // URL PICKER
        setupUrlPicker()
    }

    /**
     * Text built from concatenated strings is set below, which this lint check would otherwise
     * flag.
     */
    @SuppressLint("SetTextI18n")
    private fun setupPersonalInformationView() {
        view!!.findViewById<TakeawayTextView>(R.id.sidebarUserName).apply {
            // Logged-in users see their stored name; others see a translated greeting.
            text = if (isLoggedIn()) {
                // Reads userInfo without a null check; this branch is reached only when isLoggedIn
                // returned true, which needs a non-null userInfo.
                dataset.userInfo.name
            } else {
                TextProvider.get(requireContext(),
                        R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_greeting)
            }
        }

        view!!.findViewById<TakeawayTextView>(R.id.sidebarUserPersonalInfo).apply {
            // The translated label is wrapped in <u> tags and parsed as HTML to show it
            // underlined.
            text = ("<u>" + TextProvider.get(requireContext(),
                    R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_view_personal_info) + "</u>").fromHTML()
        }

        view!!.findViewById<ConstraintLayout>(R.id.sidebarUserPersonalInfoButton).apply {
            // The listener gets the fragment itself, so it can reach the fragment's activity and
            // dataset.
            setOnClickListener(PersonalInfoClickListener(this@RedesignedSidebar))
        }

        // Sets the translation keys on the personal info button from the same page, section and
        // key string resources that the label above uses.
        view!!.findViewById<ConstraintLayout>(R.id.sidebarUserPersonalInfoButton).apply {
            setTranslatableText(null, null, null,
                    getString(R.string.takeaway_page),
                    getString(R.string.sidebar_section),
                    getString(R.string.sidebar_view_personal_info))
        }
    }

    private fun setupAuthenticationView() {
        // Sign in button
        view!!.findViewById<TakeawayButton>(R.id.sidebarSignInButton).apply {
            // Both authentication buttons are disabled for a logged-in user; the whole block is
            // also slid out of view by the layout listener further down.
            isEnabled = !isLoggedIn()
        }

        // Create account
        view!!.findViewById<TakeawayButton>(R.id.sidebarCreateAccountButton).apply {
            // Uses the same login check as the sign-in button, so the two buttons are always
            // enabled or disabled together.
            isEnabled = !isLoggedIn()
        }

        // Setup click listeners
        view!!.findViewById<TakeawayButton>(R.id.sidebarSignInButton).apply {
            // Listeners are replaced on every setup call, so repeated setup never stacks click
            // handlers.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    TakeawayLog.log("Sidebar - Sign in item clicked.")
                    // The login screen is started from the host activity, so its result is
                    // delivered to the activity's onActivityResult under REQUEST_CODE_LOGIN.
                    activity?.startActivityForResult(LoginActivity.starterIntent(requireContext()),
                            REQUEST_CODE_LOGIN)

                    // The drawer is closed after the launch request, so the new screen opens over
                    // a closed drawer.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }

        // Wires the create-account button the same way as sign-in, except that no email is passed.
        view!!.findViewById<TakeawayButton>(R.id.sidebarCreateAccountButton).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    TakeawayLog.log("Sidebar - Create account item clicked.")

                    // Uses REQUEST_CODE_LOGIN as well, because both screens report through the
                    // same login result branch.
                    activity?.startActivityForResult(CreateAccountActivity.starterIntent(requireContext(), null),
                            REQUEST_CODE_LOGIN)

                    // Closes the drawer after starting the screen, the same as the sign-in
                    // handler.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }

        // Move scrollview to proper spot
        view!!.findViewById<AutoOrientationLinearLayout>(R.id.sidebarAuthentication)
                .apply {
                    // The height of the authentication block is only known after layout, so the
                    // slide is computed in a one-shot layout listener.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Example: with a 240px authentication block and a logged-in user, dy
                            // is -240f and the content slides up to hide the block; logged out, dy
                            // is 0f and it slides back.
                            val dy = if (isLoggedIn()) {
                                view!!.findViewById<AutoOrientationLinearLayout>(R.id.sidebarAuthentication).height * -1f
                            } else {
                                // Zero puts the content back at the top of the drawer, so the
                                // authentication block shows again.
                                0f
                            }

                            // animate().y sets an absolute target rather than an offset, so
                            // running setup again never adds to earlier slides.
                            view!!.findViewById<LinearLayout>(R.id.scrollableSidebarContent)
                                .animate().y(dy).setInterpolator(FastOutSlowInInterpolator()).setDuration(350).start()

                            // Removes itself after one run so later layouts do not restart the
                            // slide animation.
                            view!!.findViewById<AutoOrientationLinearLayout>(R.id.sidebarAuthentication)
                                    .viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                }

        // Called after the listener is registered, so a layout pass caused by this call still
        // reaches the listener.
        view!!.findViewById<AutoOrientationLinearLayout>(R.id.sidebarAuthentication).recalculate()
    }

    /**
     * The inbox row only opens the inbox; its unread badge is set separately through
     * setInboxMessageCount.
     */
    private fun setupInbox() {
        // Looks the row up again on each setup call, like every other section, and replaces its
        // click listener.
        view!!.findViewById<SidebarItem>(R.id.sidebarInbox).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before starting the inbox screen, the same pattern the other
                    // rows follow.
                    TakeawayLog.log("Sidebar - Inbox item clicked.")
                    // Starts the inbox with the shared Dataset and then closes the drawer.
                    LegacyTools.getInstance().startInboxActivity(activity, dataset)
                    // Closed after the start request, so the new screen appears over a closed
                    // drawer.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }
    }

    /**
     * Order history is shown as a dialog over the current activity instead of a new screen.
     */
    private fun setupOrderHistory() {
        // Uses the same lookup and click wiring pattern as the inbox row.
        view!!.findViewById<SidebarItem>(R.id.sidebarOrderHistory).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before building the dialog.
                    TakeawayLog.log("Sidebar - Order History item clicked.")
                    // A new OrderHistoryDialog is built on each click and handed to the shared
                    // dialog helper.
                    LegacyTools.getInstance().showTakeawayDialog(activity, OrderHistoryDialog(activity), null)
                    // The drawer is closed after the dialog is requested.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }
    }

    /**
     * Favourites are shown the same way as order history, as a dialog built on each click.
     */
    private fun setupFavorites() {
        // Uses the same lookup and click wiring pattern as the other rows.
        view!!.findViewById<SidebarItem>(R.id.sidebarFavorites).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before building the dialog.
                    TakeawayLog.log("Sidebar - Favourites item clicked.")
                    // A new FavoriteDialog is built on each click and handed to the shared dialog
                    // helper.
                    LegacyTools.getInstance().showTakeawayDialog(activity, FavoriteDialog(activity), null)
                    // The drawer is closed after the dialog is requested.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }
    }

    /**
     * Shows the loyalty shop row per country and keeps its points badge in sync with the view
     * model's loyalty point streams.
     */
    private fun setupLoyaltyShop() {
        // Visibility is decided again on each setup call, so a country change shows or hides the
        // row.
        view!!.findViewById<SidebarItem>(R.id.sidebarLoyaltyShop).apply {
            // A null current country counts as disabled, so the row is hidden.
            visibility = if (dataset.currentCountry?.loyaltyShopEnabled == true) View.VISIBLE else View.GONE
        }

        // The row's accessory view must be a TextView; any other view type makes this cast throw.
        val loyaltyPointsTextView: TextView
                = (view!!.findViewById<SidebarItem>(R.id.sidebarLoyaltyShop).accessoryView as TextView).apply {
            // The badge text is the translated abbreviation; the points number is added later as a
            // prefix by the observer.
            setTranslatableText("takeaway", "sidebar", "loyalty_points_abbreviation")

            // Starts hidden and fully transparent, so the first value the observer receives takes
            // the fade-in path.
            alpha = 0f
            // GONE keeps the empty badge from taking space until a points value arrives.
            visibility = View.GONE
        }

        // Remove previous observers if necessary
        viewModel.loyaltyPoints.apply {
            // setup runs on every resume and after a language change; without clearing first, each
            // run would add another observer and every update would be handled several times.
            removeObservers(this@RedesignedSidebar)
            // Each observer captures the badge view found in this setup run.
            observe(this@RedesignedSidebar, object : Observer<LoyaltyPointsResult> {
                override fun onChanged(loyaltyPoints: LoyaltyPointsResult?) {
                    // The click listener is rebuilt on every update, so a click always gets the
                    // latest points value.
                    view?.findViewById<SidebarItem>(R.id.sidebarLoyaltyShop)?.setOnClickListener(LoyaltyShopClickListener(LoyaltyShopPointsObserver(this@RedesignedSidebar, loyaltyPointsTextView), loyaltyPoints))
                    // Only set translatables text (and reverse animation) if we are not already
                    // visible. Otherwise just set text
                    val shouldTranslate = (loyaltyPointsTextView.alpha == 0f)
                            || (loyaltyPointsTextView.visibility == View.GONE)

                    // Fades in only from the hidden state; when the badge already shows, only its
                    // text changes, so an update never makes it blink.
                    if (shouldTranslate) {
                        loyaltyPointsTextView.apply {
                            // The points value is written as a prefix, followed by a space, in
                            // front of the translated abbreviation.
                            setTranslatableTextPrefix("$loyaltyPoints ")

                            // Made visible before the animation starts, so the fade from alpha 0
                            // can be seen.
                            visibility = View.VISIBLE

                            // Fades the badge from 0 to 1 over 350 ms.
                            animate()
                                    .alpha(1f)
                                    .setDuration(350)
                                    .setInterpolator(FastOutSlowInInterpolator())
                                    .setListener(object : Animator.AnimatorListener {
                                        // No repeat count is set on this fade, so there is nothing
                                        // to handle here.
                                        override fun onAnimationRepeat(animation: Animator?) {}

                                        // Forces the final fully shown state when the fade is
                                        // interrupted, so the badge is never left partly
                                        // transparent.
                                        override fun onAnimationCancel(animation: Animator?) {
                                            alpha = 1f
                                            visibility = View.VISIBLE
                                        }

                                        // Makes sure the badge can be seen from the first frame of
                                        // the fade.
                                        override fun onAnimationStart(animation: Animator?) {
                                            visibility = View.VISIBLE
                                        }

                                        // Sets the final state on completion as well, matching the
                                        // cancel handler.
                                        override fun onAnimationEnd(animation: Animator?) {
                                            alpha = 1f
                                            visibility = View.VISIBLE
                                        }
                                    }).start()
                        }
                    } else {
                        // Already visible: only the points value changes.
                        loyaltyPointsTextView.setTranslatableTextPrefix("$loyaltyPoints ")
                    }
                }
            })
        }

        // Remove previous observers if necessary
        viewModel.loyaltyPointsError.apply {
            // Cleared before observing again for the same reason as the points observer above.
            removeObservers(this@RedesignedSidebar)
            // The emitted value is ignored; any emission means loading the points failed.
            observe(this@RedesignedSidebar, object : Observer<Any?> {
                // Runs for every error emission and shows one snackbar each time.
                override fun onChanged(it: Any?) {
                    // The fragment view can already be gone when the error arrives; then no
                    // snackbar is shown.
                    view?.let { view ->
                        Snackbar.make(view, TextProvider.get(view.context, R.string.takeaway_page,
                                R.string.sidebar_section, R.string.sidebar_could_not_load_loyalty_points), Snackbar.LENGTH_LONG)
                                .setType(SnackbarType.TYPE_ERROR)
                                .show()
                    }
                }
            })
        }
    }

    /**
     * The info item expands and collapses itself; these handlers log the change and update the
     * spoken hint.
     */
    private fun setupInfo() {
        // Setup click listeners
        view!!.findViewById<SidebarItem>(R.id.sidebarInfo).apply {
            // The tracking event is sent only on expand, not on collapse.
            setOnExpandListener {
                // Logs the expand before tracking it.
                TakeawayLog.log("Sidebar - Info item expand event.")
                // Records the expand event after it is logged.
                EventTrackerManager.trackInfo()

                // Once expanded, the accessibility hint says the next action hides the section.
                view!!.findViewById<SidebarItem>(R.id.sidebarInfo).setContentDescription(
                        getString(R.string.accessibility_page),
                        getString(R.string.accessibility_sidebar_section),
                        getString(R.string.accessibility_sidebar_info_hide_hint))
            }

            // On collapse, the hint switches back to the expand wording.
            setOnCollapseListener {
                // Logs the collapse; no tracking event is sent for it.
                TakeawayLog.log("Sidebar - Info item collapse event.")

                // Sets the same content description fields as the expand handler, with the expand
                // hint.
                view!!.findViewById<SidebarItem>(R.id.sidebarInfo).setContentDescription(
                        getString(R.string.accessibility_page),
                        getString(R.string.accessibility_sidebar_section),
                        getString(R.string.accessibility_sidebar_info_expand_hint))
            }
        }
    }

    /**
     * Terms, privacy policy and colophon rows wire up the legal links.
     */
    private fun setupLegalInfo() {
        // One listener instance is shared by all three rows, so it has to tell them apart by the
        // clicked view.
        val onClickListener = LegalInfoClickListener(this)

        // Terms and conditions is the first row to get the shared listener.
        view!!.findViewById<SidebarSubItem>(R.id.sidebarTermsAndConditions).setOnClickListener(onClickListener)
        // The privacy policy row uses the same listener.
        view!!.findViewById<SidebarSubItem>(R.id.sidebarPrivacyPolicy).setOnClickListener(onClickListener)
        // The colophon row uses the same listener.
        view!!.findViewById<SidebarSubItem>(R.id.sidebarColophon).setOnClickListener(onClickListener)
    }

    private fun setupHowToOrder() {
        // Keeps the video map only if it has an entry for the current language code or for "en".
        // Example: language "de" with keys {en} keeps it; keys {fr} gives null and hides the row.
        val videoMap = dataset.currentCountry?.videoByIsoCodeMap?.takeIf {
            it.containsKey(dataset.currentLanguage?.languageCode) || it.containsKey("en")
        }

        // Visibility is decided again on each setup call, so a change of country or language is
        // picked up.
        view!!.findViewById<SidebarSubItem>(R.id.sidebarHowToOrder).apply {
            // Hidden when no usable map was found or the map is empty.
            visibility = if (videoMap != null && !videoMap.isEmpty()) View.VISIBLE else View.GONE

            // Opening the video does not depend on which map entry matched.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before closing the drawer.
                    TakeawayLog.log("Sidebar - How to order item click event.")

                    // The drawer is closed before the player starts.
                    LegacyTools.getInstance().closeDrawer(activity)

                    // The player intent carries no extras, so the check above only decides whether
                    // the row is shown.
                    val intent = Intent(activity?.applicationContext, YoutubePlayerActivity::class.java)
                    // Started through the fragment, not the host activity.
                    startActivity(intent)
                }
            })
        }
    }

    /**
     * Feedback opens an email app with a prefilled address, subject and device details.
     */
    private fun setupFeedback() {
        // Uses the same lookup and click wiring pattern as the other rows.
        view!!.findViewById<SidebarSubItem>(R.id.sidebarFeedback).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before building the email.
                    TakeawayLog.log("Sidebar - Feedback item click event.")

                    // The address comes from a string resource and is wrapped as a mailto URI.
                    val data = Uri.parse("mailto:" +
                            dataset.getString(R.string.email_address))

                    // Body starts with brand name, a fixed version label, device maker, model and
                    // Android release, then a blank line before the translated text.
                    var body = (activity?.resources?.getString(R.string.brand_name)
                            + " 4.23.3 - " + Build.MANUFACTURER
                            + " " + Build.MODEL + " on Android " + Build.VERSION.RELEASE) + "\n\n"

                    // Translated title for the chooser that lists the email apps.
                    val selectorTitle = dataset.getString(R.string.takeaway_page,
                            R.string.sidebar_section,
                            R.string.sidebar_email_client_selector)

                    // ACTION_SENDTO with a mailto URI offers only apps that handle email.
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = data
                    // Subject has the form "<feedback subject> - [<case> #XXXXXXXX]", with a new
                    // 8-character random case id generated on each click.
                    intent.putExtra(Intent.EXTRA_SUBJECT, dataset.getString(R.string.takeaway_page,
                            R.string.sidebar_section,
                            R.string.sidebar_mail_subject_feedback_and)
                            + " - [" + dataset.getString(R.string.takeaway_page,
                            R.string.sidebar_section,
                            R.string.sidebar_mail_subject_case) + " #"
                            + RandomStringGenerator.generateRandomString(8) + "]")
                    // The translated feedback text is added after the device line and the blank
                    // line.
                    body += dataset.getString(R.string.takeaway_page, R.string.sidebar_section,
                            R.string.sidebar_mail_feedback_body)
                    // The finished body is attached as the email text.
                    intent.putExtra(Intent.EXTRA_TEXT, body)
                    // createChooser always shows the app list with the translated title, even when
                    // a default email app is set.
                    startActivity(Intent.createChooser(intent, selectorTitle))

                    // The drawer is closed after the chooser is requested.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }
    }

    /**
     * Help builds a support email like the feedback row, sent to the current country's support
     * address.
     */
    private fun setupHelp() {
        // Uses the same lookup and click wiring pattern as the other rows.
        view!!.findViewById<SidebarSubItem>(R.id.sidebarHelp).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before building the email.
                    TakeawayLog.log("Sidebar - Help item click event.")

                    // Reads the current country without a null check, unlike the other country
                    // reads in this fragment.
                    val data = Uri.parse("mailto:" + dataset.currentCountry.customerSupportEmail)

                    // Uses the same chooser title as the feedback email.
                    val selectorTitle = dataset.getString(R.string.takeaway_page,
                            R.string.sidebar_section,
                            R.string.sidebar_email_client_selector)

                    // The intent is built in an apply block, so data and extras are set on the
                    // same intent.
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        // The mailto URI is set as the intent data, which ACTION_SENDTO requires.
                        this.data = data

                        // Subject uses the customer service wording with the same random case id
                        // format as feedback.
                        putExtra(Intent.EXTRA_SUBJECT, dataset.getString(R.string.takeaway_page,
                                R.string.sidebar_section,
                                R.string.sidebar_mail_subject_cs_and)
                                + " - [" + dataset.getString(R.string.takeaway_page,
                                R.string.sidebar_section,
                                R.string.sidebar_mail_subject_case) + " #"
                                + RandomStringGenerator.generateRandomString(8) + "]")

                        // Body text comes from the popup section of another page, followed by a
                        // blank line.
                        val body = dataset.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_mail_body) + "\n\n"
                        // The literal "$order" placeholder in the translated order number line is
                        // replaced with a space, leaving room for the user to type a number.
                        val orderNumber = dataset.getString(R.string.takeaway_page, R.string.sidebar_section,  R.string.sidebar_mail_order_number)
                                .replace("\$order", " ")
                        // The body text and the order number line are joined into the email text.
                        putExtra(Intent.EXTRA_TEXT, body + orderNumber)
                    }

                    // Shows the chooser the same way as the feedback email.
                    startActivity(Intent.createChooser(intent, selectorTitle))

                    // The drawer is closed after the chooser is requested.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }
    }

    /**
     * Shows the current country's name and opens a picker whose positions map straight back to
     * dataset.countryList.
     */
    private fun setupCountrySelector() {
        // Read once per setup call; the click handler below uses this value, not one read at click
        // time.
        val languageIsoCode = dataset.currentLanguage?.languageCode

        // With no current country the accessory text is left as it is.
        dataset.currentCountry?.let { currentCountry ->
            view!!.findViewById<SidebarItem>(R.id.sidebarCountry).apply {
                (accessoryView as TextView).text = currentCountry.nameByIsoCodeMap?.get(languageIsoCode)
            }
        }

        // Wires the country row's click handler.
        view!!.findViewById<SidebarItem>(R.id.sidebarCountry).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before building the picker.
                    TakeawayLog.log("Sidebar - Country item click event.")

                    // Translated title for the country picker.
                    val title = TextProvider.get(requireContext(), R.string.takeaway_page,
                            R.string.sidebar_section,
                            R.string.sidebar_select_country)

                    // Country names and the selected position are built on each click, so a
                    // changed country list is picked up.
                    val countryList = dataset.countryList
                    // Collects one display name per country, in list order.
                    val countryNames = ArrayList<String>()

                    // A country gets an empty entry when it has no name in the current
                    // language or in "en", so picker positions match countryList.
                    countryList.forEach {
                        // Falls back to the English name when no name exists for the current
                        // language.
                        val name = it.nameByIsoCodeMap?.get(languageIsoCode)
                                ?: it.nameByIsoCodeMap?.get("en")

                        countryNames.add(name ?: "")
                    }

                    // The picker takes a plain array, in the same order as countryList.
                    val values = countryNames.toTypedArray()
                    // Example: list [NL, DE, BE] with DE current gives 1; a null or unlisted
                    // current country gives -1.
                    val selectedItemPosition = dataset.countryList.indexOf(dataset.currentCountry)

                    // Launched from the host activity; the chosen index comes back under
                    // REQUEST_CODE_SELECT_COUNTRY as "picked_index".
                    activity?.startActivityForResult(
                            ListPickerActivity.starterIntent(requireContext(), title, values, null, selectedItemPosition),
                            REQUEST_CODE_SELECT_COUNTRY)

                    // The drawer is closed after the picker is started.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }
    }

    /**
     * Shows the current language name and icon and opens a language picker.
     */
    private fun setupLanguageSelector() {
        // Null when no language is set, which leaves the row's text empty.
        val currentLanguageName = dataset.currentLanguage?.languageName
        // Falls back to a default icon when no language is set.
        val currentLanguageIcon = dataset.currentLanguage?.languageIcon ?: R.drawable.england

        // Setup current language name
        view!!.findViewById<SidebarItem>(R.id.sidebarLanguage).apply {
            // Safe calls skip the update when the accessory or its text view is missing.
            accessoryView?.findViewById<TextView>(R.id.languageText)?.apply {
                // Puts the current language name into the accessory text.
                text = currentLanguageName
            }
        }

        // Setup current language icon
        view!!.findViewById<SidebarItem>(R.id.sidebarLanguage).apply {
            // Same safe lookup for the icon view.
            accessoryView?.findViewById<ImageView>(R.id.languageIcon)?.apply {
                // Shows the current language icon or the fallback.
                setImageResource(currentLanguageIcon)
            }
        }

        // Setup click listener
        view!!.findViewById<SidebarItem>(R.id.sidebarLanguage).apply {
            // Wires the language row's click handler.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before building the picker.
                    TakeawayLog.log("Sidebar - Language item click event.")

                    // Translated title for the language picker.
                    val title = TextProvider.get(requireContext(), R.string.takeaway_page,
                            R.string.sidebar_section, R.string.sidebar_select_language)

                    // The picker lists the languages in this order, and the result handler indexes
                    // dataset.languages with the position it returns.
                    val languageList: List<Language> = dataset.languages
                    // Names and icons are parallel arrays, so position i in both describes
                    // languageList[i].
                    val languageNames = languageList.map { it.languageName }.toTypedArray()
                    // Icons are built from the same list in the same order as the names.
                    val languageIcons = languageList.map { it.languageIcon }.toTypedArray()
                    // Position of the current language, or -1 when it is null or not in the list.
                    val selectedItem = languageList.indexOf(dataset.currentLanguage)

                    // The chosen index comes back under REQUEST_CODE_SELECT_LANGUAGE.
                    activity?.startActivityForResult(ListPickerActivity.starterIntent(requireContext(),
                            title, languageNames, languageIcons, selectedItem),
                            REQUEST_CODE_SELECT_LANGUAGE)

                    // The drawer is closed after the picker is started.
                    LegacyTools.getInstance().closeDrawer(activity)
                }
            })
        }
    }

    /**
     * The logout group is shown only to logged-in users.
     */
    private fun setupLogout() {
        // Visibility is decided again on every setup and on authentication changes.
        view!!.findViewById<SidebarGroup>(R.id.sidebarLogoutGroup).apply {
            // Hidden when there is no logged-in user.
            visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
        }

        // Setup click listener
        view!!.findViewById<SidebarItem>(R.id.sidebarLogout).apply {
            // Wires the logout click handler.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Logs the click before logging the user out.
                    TakeawayLog.log("Sidebar - Logout item click event.")
                    // Unlike the other rows, this handler does not close the drawer itself.
                    LegacyTools.getInstance().logoutUser(activity, dataset)
                }
            })
        }
    }

    /**
     * Debug-only button for choosing a feature URL from the view model's loaded list.
     */
    private fun setupUrlPicker() {
        // Only shown in debug mode
        view!!.findViewById<TakeawayButton>(R.id.sidebarUrlPicker).apply {
            // Hidden unless XMLRequestHelper reports debug mode.
            visibility = if (XMLRequestHelper.isDebugMode()) View.VISIBLE else View.GONE
        }

        // Setup click listener here
        view!!.findViewById<TakeawayButton>(R.id.sidebarUrlPicker).apply {
            // The handler opens the picker when URLs are loaded and shows an error snackbar
            // otherwise.
            setOnClickListener(object : View.OnClickListener {
                // Reads the loaded list at click time, not at setup time.
                override fun onClick(v: View) {
                    // Only when the URLs are loaded; with a null value the snackbar below is shown
                    // instead.
                    viewModel.featureUrls.value?.let {
                        // Fixed debug title that includes the device's Android release.
                        val title = "URL Picker WS: 5.16, AND: " + Build.VERSION.RELEASE
                        // Picker positions follow the order of the loaded feature URL list.
                        val values = it.map { featureUrl -> featureUrl.name }.toTypedArray()

                        // Marks the entry whose URL matches the current debug URL; no match gives
                        // -1.
                        val selectedItemPosition = it.indexOfFirst { featureUrl ->
                            featureUrl.url == dataset.takeawayConfiguration?.currentDebugUrl
                        }

                        // The result comes back under REQUEST_CODE_SELECT_FEATUREURL as
                        // "picked_index".
                        activity?.let { activity ->
                            activity.startActivityForResult(ListPickerActivity.starterIntent(requireContext(),
                                    title, values, null, selectedItemPosition),
                                    REQUEST_CODE_SELECT_FEATUREURL)

                            // let is inline, so this return leaves onClick and skips the snackbar;
                            // the snackbar shows only when the URLs or the activity are missing.
                            return
                        }
                    }

                    // Qualified because view here would otherwise refer to the clicked view v.
                    this@RedesignedSidebar.view?.let {
                        Snackbar.make(it, "Failed to retrieve Feature URLs. Please restart app and / or contact developer.",
                                Snackbar.LENGTH_LONG)
                                .setType(SnackbarType.TYPE_ERROR)
                                .show()
                    }
                }
            })
        }
    }

    // endregion

    // region LIVEDATA SUBSCRIPTION FUNCTIONS

    private fun subscribeFeatureUrls() {
        // Subscribe LoadingState
        viewModel.featureUrlsIsLoading.observe(this, object : Observer<Boolean> {
            // A null loading value is treated as not loading.
            override fun onChanged(isLoading: Boolean?) {
                // Looks the button up when each loading value arrives.
                view!!.findViewById<TakeawayButton>(R.id.sidebarUrlPicker).apply {
                    // The button shows its loading state while the feature URLs are fetched.
                    setLoading(isLoading ?: false)
                }
            }
        })

        // Subscribe Request Errors
        viewModel.featureUrlsRequestError.observe(this, object : Observer<RequestError?> {
            // Each request error shows one snackbar if the view still exists.
            override fun onChanged(requestError: RequestError?) {
                // Nothing is shown when the view is already gone.
                view?.let {
                    Snackbar.make(it, "Failed to retrieve Feature URLs. Please restart app and / or contact developer.",
                            Snackbar.LENGTH_LONG)
                            .setType(SnackbarType.TYPE_ERROR)
                            .show()
                }
            }
        })
    }

    // endregion

    fun setInboxMessageCount(count: Int) {
        // Only a TextView accessory gets a badge; any other accessory type is left alone.
        view!!.findViewById<SidebarItem>(R.id.sidebarInbox)
                ?.accessoryView
                ?.let { it as? TextView }
                ?.let { textView ->
                    if (count > 0) {
                        // Example: count 3 shows "3"; 0 or a negative count hides the badge.
                        textView.text = "$count"
                        textView.visibility = View.VISIBLE
                    } else {
                        // Hidden instead of cleared, so the badge takes no space.
                        textView.visibility = View.GONE
                    }
                }
    }

    /**
     * Sends the new credentials to the view model first, then refreshes only the user-dependent
     * sections when the view is ready.
     */
    fun notifyAuthenticationStatusChanged() {
        // Runs even when the view is not laid out, so the view model stays current.
        viewModel.setUserAuthentication(
                dataset.userInfo?.takeIf { it.isLoggedIn }?.email,
                dataset.userInfo?.takeIf { it.isLoggedIn }?.token)

        // In place of global layout, if rest is not ready, don't bother
        view!!.findViewById<TakeawayTextView>(R.id.sidebarUserName) ?: return

        // User Information
        setupPersonalInformationView()
        // Also moves the scrollable content again for the new login state.
        setupAuthenticationView()

        // Logout
        setupLogout()
    }

    // region ACTIVITY RESULT

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch keys only on requestCode; results for other codes fall through unhandled.
        super.onActivityResult(requestCode, resultCode, data)
        // Picks the handler by the request code the result came back with.
        when (requestCode) {
            // Country picker result: applies the chosen country and reloads the host screen.
            REQUEST_CODE_SELECT_COUNTRY -> {
                // A missing "picked_index" gives -1, and getOrNull(-1) returns null, so a
                // cancelled picker changes nothing; choosing the current country again is also
                // ignored.
                data?.getIntExtra("picked_index", -1)?.let { pickedIndex ->
                    dataset.countryList.getOrNull(pickedIndex)
                            ?.takeIf { it !== dataset.currentCountry }
                            ?.let {
                                // Logs the selection before applying it.
                                TakeawayLog.log("Sidebar - Country selected event.")

                                // Handle New Current Country
                                dataset.setCurrentCountry(it, activity)
                                // Reads currentCountry back after setCurrentCountry, so the stored
                                // preference is the newly applied country.
                                dataset.setPreferredCountry(dataset.currentCountry, activity)
                                // Country-specific state and texts are reset before the host
                                // screen is reloaded.
                                LegacyTools.getInstance().resetForSetCountry(activity)
                                // Texts are reset after the country-specific state.
                                LegacyTools.getInstance().resetTexts(activity)

                                // Handle Reload
                                val simpleName = activity?.javaClass?.simpleName
                                // Tracks the switch with the host activity's class name.
                                EventTrackerManager.trackCountrySwitch(simpleName, null)

                                // A TakeawayActivity host is sent back to the restaurant list; any
                                // other host only gets a new ConfigBridge.
                                when (activity) {
                                    is TakeawayActivity -> {
                                        // The smart cast does not hold on the activity property,
                                        // so the host is cast explicitly.
                                        with(activity as TakeawayActivity) {
                                            // An open map is closed before the restaurant list is
                                            // restarted.
                                            if (content.isMapVisible) {
                                                // Closes the map the host is showing.
                                                content.closeMap()
                                            }

                                            // CLEAR_TOP removes the activities above an existing
                                            // restaurant list in the task instead of stacking a
                                            // second one.
                                            val intent = Intent(activity, RestaurantListActivity::class.java).apply {
                                                // Sets the only flag on the restart intent.
                                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            }

                                            // Starts the list through the fragment.
                                            this@RedesignedSidebar.startActivity(intent)

                                            // A restaurant list host stays, because CLEAR_TOP
                                            // brings it back; any other host finishes so it is not
                                            // left in the back stack.
                                            if (activity !is RestaurantListActivity) {
                                                // Finishes the host screen.
                                                activity?.finish()
                                            }
                                        }
                                    }

                                    else -> {
                                        // Created for its constructor effects only, the same as in
                                        // onOpened.
                                        ConfigBridge(dataset, null)
                                    }
                                }

                                // The drawer is closed in both cases.
                                LegacyTools.getInstance().closeDrawer(activity)
                            }
                }
            }

            // Language picker result, with the same index and same-language checks as the country
            // branch.
            REQUEST_CODE_SELECT_LANGUAGE -> {
                // A missing index gives -1, and getOrNull then returns null, so nothing happens.
                data?.getIntExtra("picked_index", -1)?.let { pickedIndex ->
                    dataset.languages.getOrNull(pickedIndex)
                            ?.takeIf { it !== dataset.currentLanguage }
                            ?.let {
                                // Logs the selection before applying it.
                                TakeawayLog.log("Sidebar - Language selected event.")

                                // The drawer is closed before the new language is applied.
                                LegacyTools.getInstance().closeDrawer(activity)

                                // Applies the chosen language.
                                dataset.setCurrentLanguage(it)
                                // Clears each cached restaurant's cache key; a null or empty list
                                // is skipped.
                                dataset.restaurantList?.takeIf { it.isNotEmpty() }
                                        ?.forEach { it.cacheKey = null }

                                // The widget is updated after the language change.
                                dataset.updateWidget(activity)

                                // resetTexts runs for any non-TakeawayActivity host, and for a
                                // TakeawayActivity only when both its header and content are
                                // added.
                                if (activity !is TakeawayActivity
                                        || (!(activity as TakeawayActivity).header.isAdded()
                                                || !(activity as TakeawayActivity).content.isAdded)) {
                                    // Only the non-TakeawayActivity case resets texts in this
                                    // branch.
                                    if (activity !is TakeawayActivity) LegacyTools.getInstance().resetTexts(activity)
                                } else {
                                    // A TakeawayActivity with both header and content added resets
                                    // its texts here.
                                    LegacyTools.getInstance().resetTexts(activity)
                                }

                                // Reruns the whole sidebar setup so its labels use the new
                                // language; the observer clearing in setupLoyaltyShop keeps this
                                // from adding duplicates.
                                setup()
                                // Tracks the switch after the sidebar is refreshed.
                                EventTrackerManager.trackLanguageSwitch()
                            }
                }
            }

            // Login and create-account results both arrive under this request code.
            REQUEST_CODE_LOGIN -> {
                // Picks the action by the result code the screen finished with.
                when (resultCode) {
                    // Success expects a UserInfo under "user_info", which is handed to the login
                    // helper.
                    Activity.RESULT_OK -> {
                        // Reads the returned UserInfo.
                        val userInfo = data?.getSerializableExtra("user_info") as UserInfo
                        // Passes the returned user to the shared login helper with the host
                        // activity.
                        LegacyTools.getInstance().loginUserSuccessfull(requireActivity(), dataset, userInfo)
                    }

                    // The other screen asked to switch to login; it is started with the same
                    // request code, so its result comes back to this branch.
                    RESULT_CODE_OPEN_LOGIN -> {
                        // Reads the email the user already typed, if any.
                        val prefilledEmail = data?.getStringExtra(EXTRA_PREFILLED_EMAIL)
                        // The prefilled email, possibly null, carries the already typed address
                        // over.
                        startActivityForResult(LoginActivity.starterIntent(requireContext(),
                                prefilledEmail), REQUEST_CODE_LOGIN)
                    }

                    // The opposite switch, from login to create account, with the same request
                    // code and prefill.
                    RESULT_CODE_OPEN_CREATE_ACCOUNT -> {
                        // Reads the email the user already typed, if any.
                        val prefilledEmail = data?.getStringExtra(EXTRA_PREFILLED_EMAIL)
                        // Starts create account with the prefilled email.
                        startActivityForResult(CreateAccountActivity.starterIntent(requireContext(),
                                prefilledEmail), REQUEST_CODE_LOGIN)
                    }
                }
            }

            // Debug URL picker result, applied once the feature URL list is available.
            REQUEST_CODE_SELECT_FEATUREURL -> {
                // Reads the picked position, or -1 when the extra is missing.
                data?.getIntExtra("picked_index", -1)?.let { pickedIndex ->
                    viewModel.featureUrls.observe(this, object : Observer<List<FeatureUrlsResult.FeatureUrl>> {
                        // Receives the current or next feature URL list.
                        override fun onChanged(featureUrls: List<FeatureUrlsResult.FeatureUrl>?) {
                            // The observer removes itself on its first call, so it acts only once
                            // per picker result.
                            viewModel.featureUrls.removeObserver(this)

                            // A null or empty list leaves the debug URL unchanged.
                            if (featureUrls == null || featureUrls.isEmpty()) return

                            // The picked position indexes the same list order the picker was built
                            // from.
                            val featureUrl = featureUrls[pickedIndex]

                            // Applies the chosen URL through the debug mode helper.
                            CheckDebugUrl.selectDebugMode(featureUrl, activity, dataset,
                                    DebugModeListener(), false)
                        }
                    })
                }
            }
        }
    }

    // endregion

    // region HELPERS

    private fun isLoggedIn() : Boolean {
        // A null UserInfo counts as logged out.
        return dataset.userInfo?.isLoggedIn == true
    }

    // endregion

}
