package com.telvinor.android

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.Splash
import com.telvinor.android.data.Dataset
import com.telvinor.android.data.UserInfo
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.newarch.sidemenu.LegalInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/**
 * Base of the tests that run the app from its start against the stand-in server, as a user would:
 * location allowed, the launcher started by the host, the home screen it opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    protected lateinit var server: StubServer

    /** The home screen's controller, which hands it the intents the host delivers to the running screen. */
    protected lateinit var homeController: ActivityController<RestaurantListActivity>

    @Before
    fun startServer() {
        server = StubServer.start().pointAppAtIt()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Lets the app's requests still in flight end within this test, not in the next one. */
    @After
    fun stopServer() {
        repeat(5) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
        server.stop()
    }

    protected val dataset: Dataset
        get() = RuntimeEnvironment.getApplication() as Dataset

    /** Runs the main looper and waits for the app's worker threads until [done] holds (20 s at most). */
    protected fun idleUntil(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 20000
        var ok = done()
        while (!ok && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
            ok = done()
        }
        return ok
    }

    /** The launcher as the host starts it; returns the home screen once [done] holds (by default: the countries are loaded). */
    protected fun startApp(done: (RestaurantListActivity) -> Boolean = { !dataset.countryList.isNullOrEmpty() }): RestaurantListActivity {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(750, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(RestaurantListActivity::class.java.name, next.component!!.className)
        homeController = Robolectric.buildActivity(RestaurantListActivity::class.java, next).setup()
        idleUntil { done(homeController.get()) }
        return homeController.get()
    }

    /** Signs Jan in as the sign-in screen does; true once the server has answered. */
    protected fun signIn(home: RestaurantListActivity): Boolean {
        home.loginUser(UserInfo().apply { userName = "jan@example.com"; password = "secret12" }, false)
        return idleUntil { dataset.userInfo.isLoggedIn }
    }

    /** The view-model factory that the app's component injects into its screens. */
    protected fun componentFactory(): ViewModelInjectionFactory =
        LegalInfoActivity().also { TakeawayApplication.getOrderFlowComponent()!!.inject(it) }.factory

    /** Opens the side menu as a tap would; its slide moves only as frames are drawn. */
    protected fun openSideMenu(home: RestaurantListActivity) {
        home.openDrawer()
        val root = home.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        repeat(40) {
            root.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
        }
    }

    /** The texts of the visible text views under [view]. */
    protected fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }
}
