/*
 * Drives the home screen end to end under Robolectric. The tests choose a country through the side
 * menu and a picker result, enter or pick a location, and then read the rendered list rows,
 * dialogs, map markers and started intents. StubGeocoder is registered as a shadow for location
 * lookups. The helpers chain in a fixed order: start the app, choose a country, search, then poll
 * with idleUntil until rows or a dialog appear. The tests read the shared dataset to check what a
 * tap stored, and they also cover restored state, deep links, favourites, cuisine filters and
 * choosing a city and district in Vietnam.
 */
package com.telvinor.android.restaurantlist

import android.app.Activity
import android.app.Instrumentation
import android.os.Bundle
import android.content.Intent
import android.net.Uri
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.RadioGroup
import android.widget.Spinner
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.dialog.CountrySelectDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.telvinor.android.core.location.AddressSearchViewModel
import com.telvinor.android.data.Product
import com.telvinor.android.repositories.location.model.AutocompleteNominatim
import com.telvinor.android.repositories.location.model.GeocodeNominatim
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.data.RestaurantDetails
import com.telvinor.android.data.ProductSize
import stubserver.StubGeocoder

/** The home screen's jobs: search restaurants, sort, filter and search them, open one. */
@Config(shadows = [StubGeocoder::class])
class RestaurantListTest : AppTest() {

    /** Picks the country in the side menu's country list, as the user would; returns the screen it starts. */
    private fun chooseCountry(home: RestaurantListActivity, iso: String): Intent {
        // The drawer has to be open before its first country entry can be clicked. That click
        // starts a picker activity for a result.
        home.openDrawer()
        home.findViewById<ViewGroup>(R.id.sidebarCountry).getChildAt(0).performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        // The result hands back the country's index in dataset.countryList. An ISO code that is
        // not in the list gives -1.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("picked_index", dataset.countryList.indexOfFirst { it.isoCode == iso }))
        // Choosing a country makes the home screen start another activity, and the caller checks
        // that intent.
        return shadowOf(home).nextStartedActivity
    }

    /** Starts the app with the device at this position. */
    private fun startApp(lat: Double, lng: Double): RestaurantListActivity {
        // The location is set before the app starts, so the home screen finds this position at
        // launch. The fix is stamped with the current time.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        return startApp()
    }

    private fun type(home: RestaurantListActivity, postcode: String) {
        val field = home.findViewById<EditText>(R.id.headerLocationText)
        field.setText(postcode)
        // Sending IME_ACTION_SEARCH acts like pressing the keyboard's search key, which starts the
        // postcode search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun dialog(): List<String> {
        // The test waits until the newest dialog is actually showing. Callers then index into its
        // texts in view order.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private fun search(home: RestaurantListActivity, postcode: String): ListView {
        type(home, postcode)
        val list = home.findViewById<ListView>(R.id.listView)
        idleUntil { rows(list).isNotEmpty() }
        return list
    }

    private fun rowViews(list: ListView): List<View> {
        // The ListView's adapter is a HeaderViewListAdapter that wraps the row adapter. If it is
        // not one yet, no rows are returned and idleUntil keeps polling.
        val rows = (list.adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: return emptyList()
        // Passing a null convertView makes the adapter build every row fresh, including rows that
        // are off screen.
        return (0 until rows.count).map { rows.getView(it, null, list) }
    }

    /**
     * Non-breaking spaces become plain spaces, so amounts such as "€ 2,50" compare as typed.
     */
    private fun rows(list: ListView) = rowViews(list).map { row -> texts(row).map { it.replace("\u00a0", " ") } }

    /**
     * The first text of a row is the restaurant name.
     */
    private fun names(list: ListView) = rows(list).map { it[0] }

    private fun netherlands1234(): Pair<RestaurantListActivity, ListView> {
        val home = startApp()
        chooseCountry(home, "NL")
        return home to search(home, "1234AB")
    }

    @Test
    fun aPostcodeShowsTheRestaurantsThatDeliverThere() {
        val (_, list) = netherlands1234()
        // Pizzeria Roma shows "Tip" and Sushi Sun shows "New". Only Sushi Sun has a "Closed" text,
        // which shifts its later columns by one.
        assertEquals(listOf(listOf("Pizzeria Roma", "Tip", " (120)", "Italian", "35 min", "€ 2,50", "Min. order € 15,00"),
            listOf("Sushi Sun", "New", " (40)", "Sushi", "Closed", "50 min", "€ 1,00", "Min. order € 20,00")), rows(list))
        // the grades 8.4 and 9.2, halved on five stars
        assertEquals(listOf(4.2f, 4.6f), rowViews(list).map { (it.findViewById<ViewGroup>(R.id.reviews).getChildAt(0) as RatingBar).rating })
    }

    @Test
    fun sortingByRatingPutsTheBestRatedFirst() {
        val (home, list) = netherlands1234()
        home.findViewById<View>(R.id.sortButton).performClick()
        // Spinner position 1 puts the higher grade first, 9.2 before 8.4, so Sushi Sun moves to
        // the top.
        home.findViewById<Spinner>(R.id.sortingSpinner).setSelection(1)
        idleUntil { names(list).first() == "Sushi Sun" }
        assertEquals(listOf("Sushi Sun", "Pizzeria Roma"), names(list))
    }

    @Test
    fun searchingByNameKeepsTheMatchingRestaurants() {
        val (home, list) = netherlands1234()
        home.findViewById<View>(R.id.searchButton).performClick()
        home.findViewById<EditText>(R.id.searchText).setText("roma")
        // The name filter applies as the text changes, and the match ignores case: "roma" finds
        // "Pizzeria Roma".
        idleUntil { names(list).size == 1 }
        assertEquals(listOf("Pizzeria Roma"), names(list))
    }

    @Test
    fun tappingARowOpensItsMenu() {
        val (home, list) = netherlands1234()
        rowViews(list)[0].performClick()
        val menu = shadowOf(home).nextStartedActivity
        assertEquals(MenuCardActivity::class.java.name, menu.component!!.className)
        assertEquals("MENU", menu.getStringExtra("startingTab"))
        // Tapping a row stores its item in the dataset. Id 1001 belongs to the first row, Pizzeria
        // Roma.
        assertEquals("1001", dataset.currentRestaurantListItem.id)
    }

    @Test
    fun choosingACountryStartsTheListAgainForIt() {
        val restart = chooseCountry(startApp(), "DE")
        assertEquals(RestaurantListActivity::class.java.name, restart.component!!.className)
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP alone, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.flags)
        assertEquals("DE", dataset.currentCountry.isoCode)
        // Besides the current country, the choice is saved as the preferred country.
        assertEquals("DE", dataset.getPreferredCountry(dataset).isoCode)
    }

    /** Starts at a position, checks that its address is offered first, chooses the country and taps that suggestion; returns the list. */
    private fun searchFromPosition(lat: Double, lng: Double, address: String, iso: String): ListView {
        val home = startApp(lat, lng)
        val suggestions = home.findViewById<ListView>(R.id.headerNominatims)
        // The suggestion list fills once the start position has been turned into an address.
        idleUntil { suggestions.adapter.count > 0 }
        assertEquals(address, suggestions.adapter.getItem(0).toString())
        chooseCountry(home, iso)
        // Tapping with a null view at position 0 picks the suggestion for the start position.
        suggestions.performItemClick(null, 0, 0)
        val list = home.findViewById<ListView>(R.id.listView)
        idleUntil { rows(list).isNotEmpty() }
        return list
    }

    @Test
    fun thePositionFindsTheRestaurantsAroundIt() {
        assertEquals(listOf("Pizzeria Roma", "Sushi Sun"), names(searchFromPosition(52.3020, 4.8620, "Dorpsstraat 3, Amstelveen", "NL")))
    }

    @Test
    fun theAddressSearchSuggestsGooglesPlacesAndTheChosenOneGivesItsPostcode() {
        val home = startApp(52.3731, 4.8926)
        chooseCountry(home, "NL")
        // the side menu hands the country to the new architecture
        openSideMenu(home)
        // The view model is created directly from the app's factory, outside any screen. An empty
        // observer keeps its LiveData observed while the test polls `.value`.
        val model = componentFactory().create(AddressSearchViewModel::class.java)
        model.autocompleteResult.observeForever {}
        model.predict("coolsingel")
        // predict starts the autocomplete, and the test waits until a suggestion of the
        // AutocompleteNominatim type arrives.
        assertTrue(idleUntil { model.autocompleteResult.value?.any { it is AutocompleteNominatim } == true })
        val suggestion = model.autocompleteResult.value!!.first { it is AutocompleteNominatim }
        assertEquals("Coolsingel 40, 3011AD Rotterdam", suggestion.title)
        // Submitting the suggestion's title adds GeocodeNominatim results, and these carry the
        // postcode.
        model.submit(suggestion.title)
        assertTrue(idleUntil { model.autocompleteResult.value?.any { it is GeocodeNominatim } == true })
        assertEquals(listOf("3011AD"), model.autocompleteResult.value!!.filterIsInstance<GeocodeNominatim>().map { it.postcode })
    }

    @Test
    fun theAddressSearchSuggestsTheSignedInUsersSavedAddress() {
        val home = startApp()
        // signIn reports whether the sign-in succeeded.
        assertTrue(signIn(home))
        chooseCountry(home, "NL")
        openSideMenu(home)
        val model = componentFactory().create(AddressSearchViewModel::class.java)
        model.autocompleteResult.observeForever {}
        model.predict("Damrak")
        // The saved address of the signed-in user is offered as a suggestion that matches
        // "Damrak".
        assertTrue(idleUntil { model.autocompleteResult.value?.any { it.title == "Damrak 5, 1012JS, Amsterdam" } == true })
    }

    @Test
    fun aWrongPostcodeShowsTheExamplesAndAnEmptyAreaSaysSo() {
        val home = startApp()
        chooseCountry(home, "NL")
        // "12" is not a valid postcode, so the dialog lists the accepted formats.
        type(home, "12")
        assertEquals("Please enter a valid postcode, for example 1234 or 1234AB", dialog()[1])
        // Dismissing the dialog makes the next dialog() call wait for a newly shown one rather
        // than reading this one again.
        ShadowDialog.getLatestDialog().dismiss()
        // "9999AB" has a valid form, but no restaurant delivers there, so a different message
        // appears.
        type(home, "9999AB")
        assertEquals("No restaurants deliver to this location.", dialog()[1])
    }

    @Test
    fun switchingToPickupWhereOnlyDeliveryIsOfferedStaysOnDelivery() {
        val home = startApp()
        chooseCountry(home, "NL")
        val list = search(home, "1300AA")
        home.findViewById<View>(R.id.headerSwitchButton).performClick()
        assertEquals("No restaurants offer pickup near 1300AA. Switch to delivery?", dialog()[1])
        // The first button accepts the offered switch back. orderingMode then stays 1 and the list
        // shows the delivery restaurant.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alertFirstButton).performClick()
        assertEquals(1, dataset.orderingMode)
        assertEquals(listOf("Frituur Noord"), names(list))
    }

    @Test
    fun switchingModeWithDeliveryOnlyProductsRemovesThemIfTheUserSays() {
        val (home, list) = netherlands1234()
        // A product whose size has deliveryMethod "1" is put in restaurant 1001's cart before the
        // mode switch.
        dataset.getCart("1001").productList.add(Product().apply { selectedSize = ProductSize().apply { deliveryMethod = "1" } })
        home.findViewById<View>(R.id.headerSwitchButton).performClick()
        assertEquals("Some products in your basket are not available for pickup. Keep them?", dialog()[1])
        // The second button removes such products. The mode becomes 3, the cart is emptied, and
        // both restaurants are listed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alertSecondButton).performClick()
        assertEquals(3, dataset.orderingMode)
        assertTrue(dataset.getCart("1001").productList.isEmpty())
        assertEquals(listOf("Pizzeria Roma", "Sushi Sun"), names(list))
    }

    @Test
    fun aFavouriteMovesToTheTopAndBackWhenToggled() {
        val (home, list) = netherlands1234()
        // Adding Sushi Sun as a favourite moves it above Pizzeria Roma.
        home.addRemoveFavorites(RestaurantDetails().apply { id = "1002"; name = "Sushi Sun" }, null)
        assertEquals(listOf("Sushi Sun", "Pizzeria Roma"), names(list))
        // Removal passes only the key string and no details, and the original order comes back.
        home.addRemoveFavorites(null, "C1R1002")
        assertEquals(listOf("Pizzeria Roma", "Sushi Sun"), names(list))
    }

    @Test
    fun aFailedSearchShowsTheConnectionDialog() {
        val home = startApp()
        chooseCountry(home, "NL")
        // With the server stopped, the postcode search fails and the connection dialog is shown.
        server.stop()
        type(home, "1234AB")
        assertEquals("Connection problem", dialog()[0])
    }

    @Test
    fun postcodesMatchTheLenientPatternTrimmedAndUpperCasedWhilePolygonOnlyCountriesTakeAny() {
        val home = startApp()
        chooseCountry(home, "NL")
        // A postcode counts as accepted when parsePostcode shows no new dialog, which the test
        // checks by comparing the latest dialog by identity.
        fun accepts(postcode: String): Boolean {
            val before = ShadowDialog.getLatestDialog()
            home.parsePostcode(postcode, false)
            return ShadowDialog.getLatestDialog() === before
        }
        // " 1234ab " is trimmed and upper-cased, and "1234 AB" is accepted with its space. "0123"
        // and "12345" are rejected.
        assertEquals(listOf(true, true, true, false, false), listOf("1234", " 1234ab ", "1234 AB", "0123", "12345").map(::accepts))
        // With COUNTRYCODE_BG set as the internal country code, any text passes, and the stored
        // postcode is empty.
        dataset.currentCountry.countryInternalCode = Country.COUNTRYCODE_BG
        assertTrue(accepts("anything"))
        assertEquals("", dataset.currentPostcode)
    }

    @Test
    fun aFavouriteFromTheSideMenuFindsItsRestaurantAndOpensIt() {
        val (home, _) = netherlands1234()
        home.addRemoveFavorites(RestaurantDetails().apply { id = "1001"; name = "Pizzeria Roma" }, null)
        home.openDrawer()
        // The first entry under favourites in the side menu opens a dialog that lists the
        // favourite restaurants.
        home.sidebar.view!!.findViewById<ViewGroup>(R.id.sidebarFavorites).getChildAt(0).performClick()
        val favourites = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView)
        // Tapping the favourite in row 0 starts a new list screen. That screen is built from the
        // intent, and the test waits for it to open the menu.
        favourites.adapter.getView(0, null, favourites).findViewById<View>(R.id.favorite).performClick()
        val again = Robolectric.buildActivity(RestaurantListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // generateSequence yields started intents until none are left. any() stops at the first
        // menu intent, and idleUntil retries until one appears.
        assertTrue(idleUntil { generateSequence { shadowOf(again).nextStartedActivity }.any { it.component!!.className == MenuCardActivity::class.java.name } })
        assertEquals("1001", dataset.currentRestaurantListItem.id)
    }

    private fun vietnam(home: RestaurantListActivity): ListView {
        chooseCountry(home, "VN")
        // Focusing the location field opens the list of cities for Vietnam.
        home.findViewById<EditText>(R.id.headerLocationText).requestFocus()
        val suggestions = home.findViewById<ListView>(R.id.headerNominatims)
        fun tap(row: String) {
            // The test waits until a row with exactly this text exists, then clicks that row's
            // position.
            idleUntil { (0 until suggestions.adapter.count).any { suggestions.adapter.getItem(it) == row } }
            suggestions.performItemClick(null, (0 until suggestions.adapter.count).first { suggestions.adapter.getItem(it) == row }, 0)
        }
        // A city is chosen first, and then one of its districts.
        tap("Hồ Chí Minh")
        tap("Quận 1")
        val list = home.findViewById<ListView>(R.id.listView)
        idleUntil { rows(list).isNotEmpty() }
        return list
    }

    @Test
    fun inVietnamACityAndDistrictFindTheRestaurantsThere() {
        val home = startApp()
        val list = vietnam(home)
        assertEquals(listOf("Phở Hà", " (15)", "Vietnamese", "25 min", "15.000 ₫", "Min. order 80.000 ₫"), rows(list)[0])
        // The selected latitude matches the position that the next test starts from.
        assertEquals(10.7769, dataset.selectedLatitude, 0.0)
        // the field shows the chosen district with its city, and the list of areas is closed
        assertEquals("Quận 1, Hồ Chí Minh", home.findViewById<EditText>(R.id.headerLocationText).text.toString())
        assertEquals(0, home.findViewById<ListView>(R.id.headerNominatims).adapter.count)
    }

    @Test
    fun inVietnamThePositionFindsItsDistrictsRestaurants() {
        // Starting at this position offers "Lê Lợi" and selects the district Quận 1.
        assertEquals(listOf("Phở Hà"), names(searchFromPosition(10.7769, 106.7009, "Lê Lợi, Hồ Chí Minh", "VN")))
        assertEquals("Quận 1", dataset.currentVietnamDistrict.nodeName)
    }

    @Test
    fun aPolygonRestaurantAsksForTheAddressBeforeItsMenu() {
        val home = startApp()
        // The first Vietnamese restaurant needs a street address before its menu opens, so the tap
        // shows the address dialog.
        rowViews(vietnam(home))[0].performClick()
        val address = ShadowDialog.getLatestDialog()
        address.findViewById<EditText>(R.id.addressStreet).setText("Lê Lợi")
        address.findViewById<EditText>(R.id.addressHouseNumber).setText("5")
        address.findViewById<View>(R.id.addressConfirm).performClick()
        assertEquals(MenuCardActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // After confirming, the street and house number are stored in the dataset.
        assertEquals("Lê Lợi 5", "${dataset.currentStreet} ${dataset.currentHouseNumber}")
    }

    @Test
    fun aPinOnTheMapShowsItsCardWhichOpensTheMenu() {
        val (home, _) = netherlands1234()
        home.findViewById<View>(R.id.mapButton).performClick()
        var map: GoogleMap? = null
        // The map is handed over in a callback, and the test polls until both restaurants have
        // markers.
        home.supportFragmentManager.fragments.filterIsInstance<SupportMapFragment>().first().getMapAsync { map = it }
        idleUntil { map?.markers?.size == 2 }
        // The marker at latitude 52.3012 belongs to Pizzeria Roma.
        map!!.tap(map!!.markers.first { it.position.latitude == 52.3012 })
        val card = home.findViewById<ViewGroup>(R.id.mapsRestaurantInfoContainer)
        assertTrue(texts(card).contains("Pizzeria Roma"))
        // The failure message prints every text on the card.
        assertTrue(texts(card).toString(), texts(card).map { it.replace("\u00a0", " ") }.contains("Min. order € 15,00"))
        card.getChildAt(0).performClick()
        assertEquals(MenuCardActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSortedListStaysWhenTheScreenTurns() {
        val (home, list) = netherlands1234()
        home.findViewById<View>(R.id.sortButton).performClick()
        home.findViewById<Spinner>(R.id.sortingSpinner).setSelection(1)
        idleUntil { names(list).first() == "Sushi Sun" }
        // Saving through Instrumentation fills the Bundle the way rotation would. A new activity
        // is then built with the same intent and restored from that Bundle.
        val state = Bundle().also { Instrumentation().callActivityOnSaveInstanceState(home, it) }
        val turned = Robolectric.buildActivity(RestaurantListActivity::class.java, home.intent).setup(state).get()
        val again = turned.findViewById<ListView>(R.id.listView)
        // The restored screen lists the rows again, still in the order sorted by rating.
        idleUntil { rows(again).size == 2 }
        assertEquals(listOf("Sushi Sun", "Pizzeria Roma"), names(again))
    }

    @Test
    fun aStartInAnUnservedCountryAsksForTheCountryAndStartsAgainFromTheNewestSearch() {
        // The start position lies in a country that is not served, so the app asks the user to
        // pick a country.
        val home = startApp(48.8566, 2.3522)
        idleUntil { ShadowDialog.getLatestDialog() is CountrySelectDialog }
        val countries = ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.contentList)
        val netherlands = (0 until countries.childCount).map { countries.getChildAt(it) as RadioButton }.first { it.text == "Netherlands" }
        // Index 2 of compoundDrawables is the right-hand drawable, and the Netherlands entry is
        // expected to have one.
        assertTrue(netherlands.compoundDrawables[2] != null)
        netherlands.performClick()
        assertEquals("NL", dataset.getPreferredCountry(dataset).isoCode)
        val list = search(home, "1234AB")
        // The check first clears the current postcode. It then fills in the newest search, 1234AB,
        // again, which only appears after idling, together with both rows.
        home.checkCurrentCountry(false)
        assertEquals(null, dataset.currentPostcode)
        assertTrue(idleUntil { dataset.currentPostcode == "1234AB" && names(list).size == 2 })
    }

    @Test
    fun theCuisineFilterTakesWholeKitchensOrSingleSubKitchensAndAllCuisinesClearsIt() {
        val (home, list) = netherlands1234()
        home.findViewById<View>(R.id.filterButton).performClick()
        val filter = home.findViewById<ListView>(R.id.subKitchenList)
        fun tap(row: String): List<String> {
            rowViews(filter).first { texts(it) == listOf(row) }.performClick()
            return names(list)
        }
        // The filter shows "All cuisines", then each cuisine with its restaurant count followed by
        // its sub-cuisines.
        assertEquals(listOf("All cuisines", "Asian (1)", "Sushi", "Pizza (1)", "Italian"), rowViews(filter).map { texts(it)[0] })
        // The taps run in order on the same filter, so each expected list follows from the
        // selections made before it.
        assertEquals(listOf("Pizzeria Roma"), tap("Pizza (1)"))
        assertEquals(listOf("Pizzeria Roma", "Sushi Sun"), tap("Sushi"))
        assertEquals(listOf("Sushi Sun"), tap("Italian"))
        assertEquals(listOf("Pizzeria Roma", "Sushi Sun"), tap("All cuisines"))
    }

    @Test
    fun aDeepLinkOpensItsRestaurant() {
        chooseCountry(startApp(), "NL")
        // The deep link carries the restaurant id and a postcode. The new list screen is expected
        // to go straight on to that restaurant's menu.
        val list = Robolectric.buildActivity(RestaurantListActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("telvinor://restaurant?id=1001&zip=1234AB"))).setup().get()
        assertTrue(idleUntil { generateSequence { shadowOf(list).nextStartedActivity }.any { it.component!!.className == MenuCardActivity::class.java.name } })
        assertEquals("1001", dataset.currentRestaurantListItem.id)
    }
}
