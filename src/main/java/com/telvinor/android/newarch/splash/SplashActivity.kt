/*
 * Start screen that wires a SplashViewModel to the UI. It injects the factory, registers observers
 * on the view model's LiveData and only then starts the view model's tasks. A finished load opens
 * RestaurantListActivity with the postcode and closes this screen. A config error shows the retry
 * view. A permission request from the view model goes to the system, and the system's answer
 * either resumes or ends the location step.
 */
package com.telvinor.android.newarch.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.core.splash.SplashViewModel
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory
import com.telvinor.android.newarch.general.TakeawayApplication
import javax.inject.Inject

/**
 * The new start screen: loads the configuration and the user's location, then opens the
 * restaurant list.
 */
class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    /**
     * The lazy getter builds the view model with the injected factory on first read, so the
     * injection in onCreate must run before the view model is first touched.
     */
    private val viewModel: SplashViewModel by lazy {
        ViewModelProviders.of(this, factory).get(SplashViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_newarch)
        TakeawayApplication.getOrderFlowComponent()?.inject(this)
        val retry = findViewById<View>(R.id.splashRetry)
        retry.setOnClickListener {
            // Hidden while the tasks run again; a later config error shows it again.
            retry.visibility = View.GONE
            viewModel.retryTasks()
        }
        viewModel.googleApiKey = getString(R.string.google_services_api_key)
        viewModel.loadingFinished.observe(this, Observer {
            startActivity(Intent(this, RestaurantListActivity::class.java).putExtra("postcode", it?.postcode))
            // Finishing takes the splash off the back stack.
            finish()
        })
        viewModel.configError.observe(this, Observer { retry.visibility = View.VISIBLE })
        viewModel.locationPermissionRequired.observe(this, Observer {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
        })
        viewModel.startTasks()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != LOCATION_REQUEST) return
        // An empty result, as when the request is interrupted, counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) viewModel.retryTasks()
        else viewModel.userDeniedLocationPermission()
    }

    private companion object {
        const val LOCATION_REQUEST = 1
    }
}
