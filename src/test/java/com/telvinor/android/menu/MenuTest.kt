/*
 * Tests the menu screen through the real activities, running Robolectric against a local server.
 * openMenu reaches the menu as a tap on a restaurant does: it picks a restaurant on the home
 * screen, builds MenuCardActivity from the intent that was started, and waits until a condition
 * says the screen has loaded. The helpers row and find then locate views in the recycled menu
 * list, and the tests tap them and check the basket kept in dataset, the dialogs, the toasts and
 * the started intents. Some tests go through the home list search instead, or point the web
 * service address elsewhere to cause errors.
 */
package com.telvinor.android.menu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Button
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.RadioButton
import android.location.Location
import android.location.LocationManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.telvinor.android.AppTest
import com.telvinor.android.CartTools
import com.telvinor.android.R
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.dialog.TakeawayAlertDialog
import com.telvinor.android.activity.dialog.TakeawayProgressDialog
import com.telvinor.android.activity.content.MenuCardRVAdapter
import com.telvinor.android.data.DeliveryWindow
import com.telvinor.android.data.Menu
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** The menu screen and its basket, opened from the home screen as a tap on a restaurant does. */
class MenuTest : AppTest() {

    /**
     * Starts the app, chooses NL and a postcode, and selects a restaurant item built from the
     * arguments. The set block runs before selection, so anything it changes is in place before
     * the menu loads. The orderList is passed as the order_list extra, and by default the loaded
     * condition waits until the menu has categories and the list shows text.
     */
    private fun openMenu(id: String, name: String, type: DeliveryType = DeliveryType.DELIVERY, orderList: String? = null, set: RestaurantListItem.() -> Unit = {},
                         loaded: (MenuCardActivity) -> Boolean = { dataset.getMenucard(id).categories.isNotEmpty() && texts(list(it)).isNotEmpty() }): MenuCardActivity {
        val home = startApp()
        dataset.setCurrentCountry(dataset.countryList.first { it.isoCode == "NL" }, home)
        dataset.currentPostcode = "1012JS"
        val item = RestaurantListItem()
        item.id = id
        item.name = name
        item.deliveryType = type
        item.logoImageUrl = ""
        item.set()
        home.setSelectedRestaurant(item, MenuCardRVAdapter.TabView.MENU)
        val menu = Robolectric.buildActivity(MenuCardActivity::class.java, shadowOf(home).nextStartedActivity.putExtra("order_list", orderList)).setup().get()
        idleUntil { loaded(menu) }
        return menu
    }

    /**
     * The menu list; it also shows the reviews and info tabs.
     */
    private fun list(menu: MenuCardActivity): RecyclerView = menu.findViewById(R.id.menuListView)

    /** The row of the menu list that shows [text]. */
    /** Taps the basket button, as the user opens the basket. */
    private fun openBasket(menu: MenuCardActivity) {
        menu.findViewById<View>(R.id.blueBasketCircle).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Adds Salami twice and opens the basket. */
    private fun basketWithTwoSalami(menu: MenuCardActivity) {
        row(menu, "Salami").performClick()
        row(menu, "Salami").performClick()
        assertTrue(idleUntil { dataset.getCart("1001").size == 2 })
        openBasket(menu)
    }

    /**
     * Scrolls to each adapter position in turn and idles, so the rows that are bound get attached,
     * then returns the first attached child showing text. It throws with the texts of the list
     * when no row shows it.
     */
    private fun row(menu: MenuCardActivity, text: String): View {
        val list = list(menu)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            for (c in 0 until list.childCount) if (texts(list.getChildAt(c)).contains(text)) return list.getChildAt(c)
        }
        // Only reached when no position showed the text, so a call to row also works as an
        // assertion.
        throw AssertionError("$text not in ${texts(list)}")
    }

    @Test
    fun opensTheMenuWithItsCategoriesAndProducts() {
        val menu = openMenu("1001", "Pizza Roma")
        val shown = texts(list(menu))
        assertTrue(shown.toString(), shown.containsAll(listOf("Pizza Roma", "Popular dishes", "Pizza", "Margherita", "Salami")))
        // Water lies further down the list, so this checks that scrolling brings it into view.
        row(menu, "Water")
    }

    /** The first [type] view under [view] whose text starts with [text]. */
    private fun <T : TextView> find(view: View, type: Class<T>, text: String): T? {
        // The class must match exactly, so subclasses do not count, and an empty text matches any
        // view of that class. The search is depth-first and returns the first match.
        if (view.javaClass == type && (view as TextView).text.startsWith(text)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type, text)?.let { return it }
        return null
    }

    @Test
    fun addsAProductWithASizeAndASideDishToTheBasket() {
        val menu = openMenu("1001", "Pizza Roma")
        // The first tap opens the product's size and side dish options inside its row.
        row(menu, "Margherita").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The row is found again after each change, because the list may bind it to a different
        // view.
        find(row(menu, "Margherita"), RadioButton::class.java, "Large")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val options = row(menu, "Margherita")
        find(options, CheckBox::class.java, "Cheese")!!.performClick()
        // With an empty prefix, this finds the first plain Button in the options, which adds the
        // product.
        find(options, Button::class.java, "")!!.performClick()
        val cart = dataset.getCart("1001")
        assertTrue(idleUntil { cart.size == 1 })
        // The product id and the chosen side dish's id, joined by a comma.
        assertEquals("102,201", cart.productList[0].productAndChoicesIds)
        // 12.50 + 1.00, and 2.50 delivery below 20
        val total = CartTools.calculateOrderTotal(dataset.currentRestaurant, dataset.getMenucard("1001"), cart, 1, false, -1)
        assertEquals(BigDecimal("16.00"), total)
        openBasket(menu)
        assertTrue(texts(menu.findViewById(R.id.basket)).toString(), texts(menu.findViewById(R.id.basket)).contains(menu.getCurrencyInstance(total)))
    }

    @Test
    fun theOrderButtonOpensTheContactForm() {
        val menu = openMenu("1001", "Pizza Roma")
        basketWithTwoSalami(menu)
        menu.findViewById<View>(R.id.basketOrderButton).performClick()
        assertEquals(ContactFormActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun theReviewsTabPagesTheReviewsFromTheCdn() {
        val menu = openMenu("1001", "Pizza Roma")
        menu.findViewById<View>(R.id.tabReviews).performClick()
        // The first page brings three reviews.
        assertTrue(idleUntil { dataset.currentRestaurant.reviews.size == 3 })
        row(menu, "Great pizza")
        // the loading row at the end asks for the next page
        list(menu).scrollToPosition(list(menu).adapter!!.itemCount - 1)
        assertTrue(idleUntil { dataset.currentRestaurant.reviews.size == 4 })
        row(menu, "Too salty")
    }

    @Test
    fun searchShowsTheMatchingProductsOnly() {
        val menu = openMenu("1001", "Pizza Roma")
        // Typing into the search bar filters the list after the main looper idles.
        menu.findViewById<TextView>(R.id.searchMenucardBar).text = "sal"
        shadowOf(Looper.getMainLooper()).idle()
        val shown = texts(list(menu))
        assertTrue(shown.toString(), shown.contains("Salami") && !shown.contains("Margherita") && !shown.contains("Cola"))
    }

    @Test
    fun categoryWindowsTurnAtSevenOClock() {
        val menu = openMenu("1001", "Pizza Roma")
        val drinks = dataset.getMenucard("1001").categories.first { it.name == "Drinks" }
        fun available(at: String, start: String, end: String): Boolean {
            // Resets availability and gives the category one window, then sets the server time.
            // sortCategories works out the availability again from these.
            drinks.isAvailable = true
            drinks.availabilityTimes = arrayListOf(DeliveryWindow().apply { startTime = start; endTime = end })
            dataset.serverTime = "2026-01-01 $at"
            menu.sortCategories()
            return drinks.isAvailable
        }
        // 17:00-02:00 runs past midnight into the same business day
        assertTrue(available("23:00:00", "17:00:00", "02:00:00"))
        assertTrue(available("01:00:00", "17:00:00", "02:00:00"))
        assertTrue(!available("03:00:00", "17:00:00", "02:00:00"))
        // 05:00-06:00 has passed at 06:30; from 07:00 on it is the coming night's
        assertTrue(!available("06:30:00", "05:00:00", "06:00:00"))
        assertTrue(available("08:00:00", "05:00:00", "06:00:00"))
        // A window whose start equals its end is not open at noon.
        assertTrue(!available("12:00:00", "00:00:00", "00:00:00"))
    }

    @Test
    fun aLongPressShowsTheAllergensAndAdditives() {
        val menu = openMenu("1001", "Pizza Roma")
        row(menu, "Margherita").performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = dialogTexts()
        assertTrue(shown.toString(), shown.containsAll(listOf("Allergens and additives", "- Gluten", "- Milk", "- Sulphites (more than 10 mg/kg)", "250 kcal")))
        // Only the qualified sulphites line is shown; the plain entry is not.
        assertTrue(shown.toString(), !shown.contains("- Sulphites"))
    }

    @Test
    fun theBasketTakesRemarksAndRemovesLines() {
        val menu = openMenu("1001", "Pizza Roma")
        basketWithTwoSalami(menu)
        val lines = menu.findViewById<ViewGroup>(R.id.basketLines)
        // The remark is typed on the first line and the second line is removed, so the product
        // that stays must keep the remark.
        lines.getChildAt(0).findViewById<EditText>(R.id.basketItemRemark).setText("extra crispy")
        lines.getChildAt(1).findViewById<View>(R.id.basketItemRemove).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val cart = dataset.getCart("1001")
        assertEquals(listOf("extra crispy"), cart.productList.map { it.remark })
        // 9.50 and 2.50 delivery
        assertTrue(texts(lines).toString(), texts(lines).contains(menu.getCurrencyInstance(BigDecimal("12.00"))))
        // After the removal, the basket shows one line of Salami.
        assertEquals(1, texts(lines).count { it == "Salami" })
    }

    private fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Taps a button of the latest dialog and idles, so whatever the tap starts has run.
     */
    private fun tapDialog(button: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun switchingToPickupRemovesTheDeliveryOnlyProducts() {
        val menu = openMenu("1001", "Pizza Roma", DeliveryType.DELIVERY_AND_PICKUP)
        // Water is not available in the mode chosen below, while Salami is.
        row(menu, "Water").performClick()
        row(menu, "Salami").performClick()
        assertTrue(idleUntil { dataset.getCart("1001").size == 2 })
        // what the header's delivery/pickup switch calls
        menu.setOrderingMode(3, true)
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Not available in this mode, will be removed: Water"))
        // The first button accepts the removal; only Water goes, and the new mode stays in effect.
        tapDialog(R.id.alertFirstButton)
        assertEquals(listOf("Salami"), dataset.getCart("1001").productList.map { it.name })
        assertEquals(3, dataset.orderingMode)
    }

    @Test
    fun pickupAtADeliveryOnlyRestaurantOffersTheListAgain() {
        // Opens with the default delivery type.
        val menu = openMenu("1003", "Pho Hanoi")
        menu.setOrderingMode(3, true)
        assertTrue(dialogTexts().toString(), dialogTexts().any { it.startsWith("Pho Hanoi has no pickup near") })
        // The second button keeps mode 3 and opens the restaurant list again.
        tapDialog(R.id.alertSecondButton)
        assertEquals(3, dataset.orderingMode)
        assertEquals(RestaurantListActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    /** The home screen listing the restaurants near 1234AB. */
    private fun searchedHome(): RestaurantListActivity {
        val home = startApp()
        dataset.setCurrentCountry(dataset.countryList.first { it.isoCode == "NL" }, home)
        home.findViewById<EditText>(R.id.headerLocationText).apply { setText("1234AB") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = home.findViewById<ListView>(R.id.listView)
        assertTrue(idleUntil { ((list.adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count ?: 0) > 0 })
        return home
    }

    /** Taps the first restaurant of the home list: its menu screen. */
    private fun tapFirst(home: RestaurantListActivity): MenuCardActivity {
        val list = home.findViewById<ListView>(R.id.listView)
        (list.adapter as HeaderViewListAdapter).wrappedAdapter.getView(0, null, list).performClick()
        return Robolectric.buildActivity(MenuCardActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    @Test
    fun tappingARestaurantOfTheHomeListOpensItsMenu() {
        val menu = tapFirst(searchedHome())
        assertTrue(idleUntil { texts(list(menu)).contains("Margherita") })
        // Non-breaking spaces from the currency format are replaced, so the text can be compared
        // with plain spaces.
        assertEquals("Min. order € 10,00", menu.findViewById<TextView>(R.id.headerInfo).text.toString().replace("\u00a0", " "))
        row(menu, "Salami").performClick()
        assertTrue(idleUntil { dataset.getCart("1001").size == 1 })
    }

    @Test
    fun aSecondOpeningReadsTheMenuFromTheCache() {
        val home = searchedHome()
        val first = tapFirst(home)
        assertTrue(idleUntil { texts(list(first)).contains("Margherita") })
        // the menu kept in memory is gone, as after a restart
        val cached = Menu()
        // An empty Menu takes the place of the one in memory.
        dataset.setMenucard("1001", cached)
        val menu = tapFirst(home)
        // Checked without idling: the same object is filled from the cache while the activity is
        // set up, not replaced.
        assertTrue(dataset.getMenucard("1001") === cached && cached.categories.isNotEmpty())
        // The restaurant details still load, as the street shows.
        assertTrue(idleUntil { texts(list(menu)).contains("Margherita") && dataset.currentRestaurant.street == "Dam 2" })
    }

    @Test
    fun anOrderStringFillsTheBasketAgain() {
        // Semicolons separate the products and commas join a product with its choices; 999 is not
        // on the menu.
        val menu = openMenu("1001", "Pizza Roma", orderList = "102,201;11;999")
        val cart = dataset.getCart("1001")
        assertTrue(idleUntil { cart.size == 2 })
        // The two known entries are added in order, and the unknown one is dropped with a notice.
        assertEquals(listOf("102,201", "11"), cart.productList.map { it.productAndChoicesIds })
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Some products of your order are no longer available"))
        // the menu and the details are loaded once, not again for each reorder
        assertEquals(2, ShadowDialog.getShownDialogs().count { it is TakeawayProgressDialog })
        assertTrue(texts(menu.findViewById(R.id.basketLines)).contains("Salami"))
    }

    @Test
    fun theInfoTabShowsTheRestaurantsAddress() {
        val menu = openMenu("1001", "Pizza Roma")
        menu.findViewById<View>(R.id.tabInfo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // texts is matched exactly, so the trailing space is part of the shown street text.
        row(menu, "Dam 2 ")
        row(menu, "1012JS Amsterdam")
    }

    @Test
    fun anUnknownRestaurantShowsTheServersMessage() {
        // Waits for the alert instead of menu content, since nothing will load.
        openMenu("9999", "Gone", loaded = { ShadowDialog.getLatestDialog() is TakeawayAlertDialog })
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Unknown restaurant 9999"))
    }

    /**
     * True once the latest dialog is a TakeawayAlertDialog that is showing.
     */
    private fun errorDialog() = (ShadowDialog.getLatestDialog() as? TakeawayAlertDialog)?.isShowing == true

    @Test
    fun anUnreachableServerShowsTheConnectionProblemAndLeaves() {
        // The set block moves the service address to a port where nothing answers before the
        // restaurant is selected, so the menu request fails.
        val menu = openMenu("1001", "Pizza Roma", set = { System.setProperty("telvinor.ws.url", "https://localhost:1") }, loaded = { errorDialog() })
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Connection problem"))
        tapDialog(R.id.alertFirstButton)
        // Tapping the first button of the error dialog finishes the menu screen.
        assertTrue(menu.isFinishing)
    }

    @Test
    fun aServerErrorShowsTheConnectionProblemAndLeaves() {
        // the stand-in answers any other path with a plain 404
        val menu = openMenu("1001", "Pizza Roma", set = { System.setProperty("telvinor.ws.url", server.url() + "/gone") }, loaded = { errorDialog() })
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Connection problem"))
        tapDialog(R.id.alertFirstButton)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun aPolygonRestaurantNotReachingTheAddressSendsBackToTheList() {
        // Each pass starts the app anew, with the polygon status set through the set block and the
        // dialog text expected for it.
        for ((status, text) in listOf(PolygonStatus.NO_DELIVERY to "This restaurant does not deliver to your address", PolygonStatus.NO_COORDINATES to "Please enter your full address")) {
            val menu = openMenu("1003", "Pho Hanoi", set = { polygonStatus = status }, loaded = { errorDialog() })
            assertTrue(dialogTexts().toString(), dialogTexts().contains(text))
            tapDialog(R.id.alertFirstButton)
            val next = shadowOf(menu).nextStartedActivity
            assertEquals(RestaurantListActivity::class.java.name, next.component!!.className)
            // Only the missing-coordinates case asks the list to show the address dialog.
            assertEquals(status == PolygonStatus.NO_COORDINATES, next.getBooleanExtra("showAddressDialog", false))
        }
    }

    @Test
    fun aClosedRestaurantAddsNothing() {
        val menu = openMenu("1002", "Sushi Ten")
        // Restaurant 1002 is closed, so tapping a product only shows a toast.
        row(menu, "Maki").performClick()
        assertEquals("Sushi Ten is closed", ShadowToast.getTextOfLatestToast())
        assertEquals(0, dataset.getCart("1002").size)
    }

    @Test
    fun theInfoTabsSmallMapShowsThePinAndTheRoute() {
        // The device location is set before the menu opens, so the route can start from it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.36; longitude = 4.88; time = System.currentTimeMillis() })
        val menu = openMenu("1001", "Pizza Roma")
        menu.findViewById<View>(R.id.tabInfo).performClick()
        val adapter = list(menu).adapter as MenuCardRVAdapter
        // Waits until the route line has been drawn on the small map.
        assertTrue(idleUntil { adapter.smallMaps?.polylines?.isNotEmpty() == true })
        val pin = LatLng(52.3730, 4.8930)
        assertEquals(pin, adapter.smallMaps!!.markers.single().position)
        // The route runs from the simulated location to the restaurant pin.
        assertEquals(listOf(LatLng(52.36, 4.88), pin), adapter.smallMaps!!.polylines[0].points)
    }

    @Test
    fun aLongPressOnAChoiceShowsItsAllergens() {
        val menu = openMenu("1001", "Pizza Roma")
        row(menu, "Margherita").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A long press on a side dish shows that choice's own allergens, not the product's.
        find(row(menu, "Margherita"), CheckBox::class.java, "Cheese")!!.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialogTexts().toString(), dialogTexts().contains("- Milk") && !dialogTexts().contains("- Gluten"))
    }

    @Test
    fun theBasketChargesThePlasticBag() {
        val menu = openMenu("1003", "Pho Hanoi")
        row(menu, "Pho Bo").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first tap opens the options, and the first plain Button in them adds the product.
        find(row(menu, "Pho Bo"), Button::class.java, "")!!.performClick()
        assertTrue(idleUntil { dataset.getCart("1003").size == 1 })
        openBasket(menu)
        // 9.00, a bag of 0.25 and 1.00 delivery
        val shown = texts(menu.findViewById(R.id.basketLines))
        assertTrue(shown.toString(), shown.containsAll(listOf("Plastic bag", menu.getCurrencyInstance(BigDecimal("0.25")), menu.getCurrencyInstance(BigDecimal("10.25")))))
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun aCategoryChipScrollsToItsCategory() {
        val menu = openMenu("1001", "Pizza Roma")
        val chips = menu.findViewById<RecyclerView>(R.id.headerCategoryList)
        (0 until chips.childCount).map { chips.getChildAt(it) }.first { texts(it).contains("Pizza") }.performClick()
        // The adapter position listed at index 1 of the category positions.
        val pizza = (list(menu).adapter as MenuCardRVAdapter).menucardCategoryPositions[1]
        // the category's row comes to lie just below the sticky bar
        val sticky = menu.findViewById<View>(R.id.staticCategoryLayout)
        // The chip scrolls the list until the category row's top lies at the sticky bar's height
        // minus its divider.
        assertTrue(idleUntil { list(menu).findViewHolderForAdapterPosition(pizza)?.itemView?.top == sticky.height - sticky.findViewById<View>(R.id.categoryDivider).height })
        // The sticky bar then shows the category that was scrolled to.
        assertTrue(texts(sticky).contains("Pizza"))
    }

    @Test
    fun anAddedProductFliesToTheBasket() {
        val menu = openMenu("1001", "Pizza Roma")
        val count = menu.findViewById<TextView>(R.id.basketCount)
        val root = menu.findViewById<ViewGroup>(android.R.id.content)
        val salami = row(menu, "Salami")
        // The number of Salami texts on screen before the tap.
        val rows = texts(root).count { it == "Salami" }
        salami.performClick()
        // a copy of the row is on its way; the count changes when it arrives
        assertEquals(rows + 1, texts(root).count { it == "Salami" })
        assertTrue(count.text != "1")
        // Once the copy arrives, it is removed and the count reads 1.
        assertTrue(idleUntil { count.text == "1" && texts(root).count { it == "Salami" } == rows })
    }
}
