/*
 * Shows the user's e-mail, newsletter switch and customer number, with
 * PersonalInformationViewModel doing the work while the activity observes its LiveData. onCreate
 * injects the factory before the lazy viewModel is first touched, wires the observers, and only
 * then calls init with the e-mail extras. The newsletter switch stays in progress until checked
 * delivers a value. Toggling it sets progress again and passes the new choice to setSubscription.
 */
package com.telvinor.android.newarch.personalinformation

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.R
import com.telvinor.android.core.personalinformation.PersonalInformationViewModel
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.ui.util.TextProvider
import com.telvinor.android.ui.widget.setTitle
import com.telvinor.android.views.SwitchPreferenceView
import com.telvinor.android.views.TextPreferenceView
import javax.inject.Inject

/**
 * The user's e-mail, newsletter subscription and customer number.
 */
class PersonalInformationActivity : AppCompatActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    /**
     * Lazy so that the factory, filled by inject in onCreate, is set before ViewModelProviders
     * first reads it; the view model itself outlives a recreated activity.
     */
    private val viewModel: PersonalInformationViewModel by lazy {
        ViewModelProviders.of(this, factory).get(PersonalInformationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_information)
        TakeawayApplication.orderFlowComponent?.inject(this)
        setTitle(R.string.takeaway_page, R.string.personal_information_section, R.string.personal_information_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val newsletter = findViewById<SwitchPreferenceView>(R.id.personalInformationNewsletter)
        val clientId = findViewById<TextPreferenceView>(R.id.personalInformationClientId)

        // The switch starts in progress and leaves it only when the observer on checked receives a
        // value.
        newsletter.inProgress = true
        newsletter.preferenceChangeListener = {
            newsletter.inProgress = true
            viewModel.setSubscription(it)
        }
        // Each change of login state triggers a fresh subscription fetch, whose result arrives
        // through checked.
        viewModel.isUserLoggedIn.observe(this, Observer { viewModel.getSubscription() })
        viewModel.checked.observe(this, Observer {
            // it == true makes a null value show as unchecked; the call passes no animation and no
            // callback.
            newsletter.setChecked(it == true, animate = false, invokeCallback = false)
            newsletter.inProgress = false
        })
        viewModel.toastMessage.observe(this, Observer { Toast.makeText(this, it, Toast.LENGTH_LONG).show() })
        viewModel.personalInformationError.observe(this, Observer {
            // Any personal information error shows the same generic connection-problem text,
            // whatever the error value is.
            Toast.makeText(this, TextProvider.get(this, R.string.takeaway_page, R.string.dialog_section,
                    R.string.dialog_connection_problem_message), Toast.LENGTH_LONG).show()
        })
        viewModel.clientId.observe(this, Observer {
            clientId.description = it
            // The customer number row becomes visible only once a client id has been published.
            clientId.visibility = View.VISIBLE
        })

        // Missing extras become empty strings, so init never receives null; the e-mail field is
        // read only after init has been given both addresses.
        viewModel.init(intent.getStringExtra("logged_in_email") ?: "", intent.getStringExtra("logged_off_email") ?: "")
        findViewById<TextPreferenceView>(R.id.personalInformationEmail).description = viewModel.userEmail
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
