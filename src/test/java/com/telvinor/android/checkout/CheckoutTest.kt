/*
 * Drives the checkout form, and the checkout view model that the app's component builds, against
 * the test server; the server's clock, opening hours, vouchers and payment results decide each
 * outcome. Most tests start from openCheckout, which rebuilds the state left by the home screen,
 * menu and basket and then opens the form. Helpers then fill fields found by their hints, pick
 * payment methods by id and press the order button. Results are read from started intents, shown
 * dialogs, focus and the shared dataset. CheckoutService.today sets the server's time and opening
 * hours, either before the form opens or between opening and ordering.
 */
package com.telvinor.android.checkout

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.FinishPaymentActivity
import com.telvinor.android.activity.OrderOverviewActivity
import com.telvinor.android.activity.ReservePaymentActivity
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.content.ContactFormContent
import com.telvinor.android.core.checkout.CheckoutViewModel
import com.telvinor.android.core.contactform.ContactFormViewModel
import com.telvinor.android.core.menu.MenuViewModel
import com.telvinor.android.location.RestaurantListLocation
import com.telvinor.android.core.foodtracker.FoodTrackerViewModel
import com.telvinor.android.core.success.SuccessViewModel
import com.telvinor.android.core.successpage.SuccessPageViewModel
import com.telvinor.android.data.DeliveryArea
import com.telvinor.android.data.Product
import com.telvinor.android.data.ProductSize
import com.telvinor.android.data.RestaurantAbstract
import com.telvinor.android.data.RestaurantDetails
import com.telvinor.android.data.VietnamDeliveryArea
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.requests.RequestEventHandler
import com.telvinor.android.requests.parameters.RestaurantDataRequestParameter
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.requests.result.RequestResult
import com.telvinor.android.requests.result.RestaurantDataRequestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.CheckoutService
import java.math.BigDecimal
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

/** Checkout from the basket's order button: the form, placing an order, vouchers and online payment. */
class CheckoutTest : AppTest() {

    /** The state the home screen, menu and basket leave (the Netherlands, Pizza Pronto, a pizza in the cart), then the basket's intent. */
    private fun openCheckout(signIn: Boolean = false, place: List<String> = listOf("NL", "9001", "1012JS", "12.50"), before: () -> Unit = {}): ContactFormActivity {
        // startApp waits until the countries are loaded, which the lookup below needs. first
        // throws NoSuchElementException if place[0] is not among the countries.
        val home = startApp()
        if (signIn) this.signIn(home)
        dataset.setCurrentCountry(dataset.countryList.first { it.isoCode == place[0] }, home)
        // Only a Vietnamese place sets city and district. The request below passes the district in
        // every case, so for other countries it carries whatever the dataset already holds.
        if (place[0] == "VN") {
            dataset.currentVietnamCity = VietnamDeliveryArea("Hồ Chí Minh", "700000", 0, "5")
            dataset.currentVietnamDistrict = VietnamDeliveryArea("Quận 1", "700001", 1, "22")
        }
        // Mode 1 opens the form for delivery; the delivery-time test later switches to mode 3 and
        // gets pickup times.
        dataset.orderingMode = 1
        var restaurant: RestaurantDetails? = null
        val params = RestaurantDataRequestParameter()
        params.restaurant = RestaurantDetails().apply { id = place[1] }
        params.postcode = place[2]
        params.vietnamDeliveryArea = dataset.currentVietnamDistrict
        dataset.currentPostcode = place[2]
        // onError does nothing, so a failed request leaves restaurant null. The wait below then
        // runs its full 20 seconds, and currentRestaurant is set to null.
        dataset.requestHelper.sendRestaurantDataRequest(params, object : RequestEventHandler(home) {
            override fun onResult(result: RequestResult) { restaurant = (result as RestaurantDataRequestResult).restaurant }
            override fun onError(error: RequestError) {}
        }, false)
        idleUntil { restaurant != null }
        dataset.currentRestaurant = restaurant
        // One size has the same delivery and pickup price, place[3]. For the default place both
        // are 12.50, the subtotal that the voucher and basket tests build on.
        val size = ProductSize().apply { sizeid = "501"; setDeliveryPrice(BigDecimal(place[3])); setPickupPrice(BigDecimal(place[3])) }
        dataset.getCart(place[1]).addProductToCart(Product().apply { name = "Pizza Margherita"; sizesList.add(size) })
        // before runs after the cart is filled and before the form is created, so its changes to
        // the dataset are in place when the form opens.
        before()
        return reopen(home)
    }

    /**
     * Builds a new form on top of from and waits until the delivery-time spinner has more than one
     * entry: a prompt or ASAP, plus at least one time. Elvis binds tighter than >, so a missing
     * adapter counts as 0. The wait's result is ignored, so a form whose times never load is still
     * returned after 20 seconds.
     */
    private fun reopen(from: android.app.Activity): ContactFormActivity =
        Robolectric.buildActivity(ContactFormActivity::class.java, Intent(from, ContactFormActivity::class.java)).setup().get()
            .also { idleUntil { spinner(it, R.id.contact_delivery_time).adapter?.count ?: 0 > 1 } }

    /**
     * Reads every entry of the delivery-time spinner as text, the leading prompt included.
     */
    private fun times(form: ContactFormActivity) = spinner(form, R.id.contact_delivery_time).adapter.let { a -> (0 until a.count).map { "${a.getItem(it)}" } }

    /**
     * Unlike texts, this search also looks inside hidden views, and it needs an exact match of the
     * whole text.
     */
    private fun shown(view: View, text: String): Boolean = (view is android.widget.TextView && view.text == text) ||
        (view is ViewGroup && (0 until view.childCount).any { shown(view.getChildAt(it), text) })

    private fun spinner(form: ContactFormActivity, id: Int): Spinner = form.findViewById(id)

    /**
     * performClick calls the click listener even when the button is disabled, so refused orders
     * still reach the form's own checks.
     */
    private fun order(form: ContactFormActivity) = form.findViewById<View>(R.id.contact_order_button).performClick()

    /** Opens and fills the form, paid in cash, at the server time [opened], then orders at [ordered]. */
    private fun orderAt(opened: String, ordered: String, hours: String): ContactFormActivity {
        CheckoutService.today(server, opened, hours)
        val form = openCheckout()
        fill(form)
        payWith(form, 0)
        // The form is opened and filled at the opened time, and the server clock moves to ordered
        // only before the button is pressed. This tests what ordering does when the clock passes
        // closing time, or stays within the hours, while the form is open.
        CheckoutService.today(server, ordered, hours)
        order(form)
        return form
    }

    /**
     * Waits until the latest dialog's visible texts contain text exactly. An earlier dialog with
     * the text no longer counts once a newer dialog is shown.
     */
    private fun dialogWith(text: String) = idleUntil { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains(text) } == true }

    private fun field(form: ContactFormActivity, name: Int): EditText {
        // Fields are found by their hint, the translated string from the contact page's checkout
        // section, so the lookup follows the app's texts rather than view ids.
        val hint = form.getString(R.string.contact_page, R.string.checkout_section, name)
        fun find(view: View): EditText? = if (view is EditText && view.hint == hint) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The search runs depth-first from the window and returns the first match, whether visible
        // or hidden. !! fails the test with a NullPointerException when no field has that hint.
        return find(form.window.decorView)!!
    }

    /**
     * Each call overwrites all six fields, so a test can set one of them wrong right after it.
     */
    private fun fill(form: ContactFormActivity, name: String = "Jan Jansen") {
        field(form, R.string.checkout_field_name).setText(name)
        field(form, R.string.checkout_field_street).setText("Dam 1")
        field(form, R.string.checkout_field_postcode).setText("1012JS")
        field(form, R.string.checkout_field_city).setText("Amsterdam")
        field(form, R.string.checkout_field_phone).setText("0201234567")
        field(form, R.string.checkout_field_email).setText("jan@example.com")
    }

    private fun payWith(form: ContactFormActivity, method: Int) {
        val content = form.content as ContactFormContent
        val spinner = spinner(form, R.id.contact_payment_method)
        // Tries each position until the form's content reports the wanted method, which is read
        // right after each setSelection. any stops at the first match, so the spinner stays on it;
        // when nothing matches, the failure message gives the spinner's count.
        assertTrue("methods ${spinner.count}", (0 until spinner.count).any { spinner.setSelection(it); content.selectedPaymentMethod == method })
    }

    @Test
    fun anOfflineOrderOpensTheOrderOverview() {
        val form = openCheckout()
        fill(form)
        field(form, R.string.checkout_field_company).setText("Jansen BV")
        field(form, R.string.checkout_field_remarks).setText("Ring twice")
        // One click turns the newsletter option on, and the order then records it as "1".
        form.findViewById<View>(R.id.contact_newsletter).performClick()
        payWith(form, 0)
        order(form)
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity can take it
        // on the next line.
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        val next = shadowOf(form).nextStartedActivity
        assertEquals(OrderOverviewActivity::class.java.name, next.component!!.className)
        val order = dataset.currentOrder
        assertEquals(listOf("T1000", "Jansen BV", "Ring twice", "1"), listOf(order.orderNumber, order.companyName, order.remarks, order.newsLetter))
        val overview = Robolectric.buildActivity(OrderOverviewActivity::class.java, next).setup().get()
        assertTrue(texts(overview.window.decorView).contains("Thank you! Your order T1000 at Pizza Pronto has been placed."))
        // Placing the order empties this restaurant's cart in the dataset.
        assertTrue(dataset.getCart("9001").isEmpty)
        overview.findViewById<View>(R.id.order_overview_home).performClick()
        assertEquals(RestaurantListActivity::class.java.name, shadowOf(overview).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCartBelowTheMinimumIsRefused() {
        // The pizza's delivery price drops to 5.00 before the form opens, below the restaurant's
        // minimum, so the order button starts disabled.
        val form = openCheckout { dataset.getCart("9001").productList[0].selectedSize.setDeliveryPrice(BigDecimal("5.00")) }
        fill(form)
        val order = form.findViewById<View>(R.id.contact_order_button)
        assertFalse(order.isEnabled)
        // The click still reaches the listener, which answers with the minimum-amount dialog and
        // starts no screen.
        order.performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).any { t -> t.startsWith("The minimum order amount of Pizza Pronto is") } } == true })
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun deliveryTimesAreTodaysSlotsAcrossClosingAndOpening() {
        CheckoutService.today(server, "13:22:10", "12:00-14:00", "17:00-22:00")
        val form = openCheckout()
        // Worked slots: each is 25 + 15 × i minutes past 17:00. i = 0 gives 17:25, i = 3 gives 70
        // minutes or 18:10, and i = 18 gives 295 minutes or 21:55, so there are nineteen
        // quarter-hour slots in all.
        val evening = (0..18).map { "%02d:%02d".format(17 + (25 + 15 * it) / 60, (25 + 15 * it) % 60) }
        // At 13:22:10 the restaurant is open, so the list starts with ASAP and the single midday
        // slot 13:50, followed by the evening slots.
        assertEquals(listOf("As soon as possible", "13:50") + evening, times(form))
        // At 15:00 the time falls between the two opening periods, so ASAP disappears and a prompt
        // to choose leads the same evening slots.
        CheckoutService.today(server, "15:00:00", "12:00-14:00", "17:00-22:00")
        val later = reopen(form)
        assertTrue(idleUntil { times(later) == listOf("Choose a delivery time") + evening })
        // Mode 3 switches the prompt to pickup. The pickup times start at 17:10 and 17:15, earlier
        // and closer together than the delivery slots, and end at 21:55.
        dataset.orderingMode = 3
        val pickup = reopen(form)
        assertTrue(idleUntil { times(pickup).take(3) == listOf("Choose a pickup time", "17:10", "17:15") && times(pickup).last() == "21:55" })
    }

    @Test
    fun aVoucherBelowItsMinimumFocussesTheVoucherField() {
        val form = openCheckout()
        fill(form)
        // BIG20 needs a larger order than this cart, and the form shows that message in its own
        // views rather than in a dialog.
        field(form, R.string.checkout_field_voucher).setText("BIG20")
        form.findViewById<View>(R.id.contact_voucher_button).performClick()
        assertTrue(idleUntil { texts(form.window.decorView).any { it.startsWith("This voucher needs a minimum order of") } })
        // with a voucher cash is not offered: iDEAL comes first, and its banks load as the user waits
        assertTrue(idleUntil { spinner(form, R.id.contact_bank).adapter?.count ?: 0 > 0 })
        // The voucher problem blocks the order: ordering focuses the voucher field and starts
        // nothing.
        order(form)
        assertTrue(field(form, R.string.checkout_field_voucher).hasFocus())
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun aPreorderWithoutAChosenTimeIsRefused() {
        // At 15:00 with only evening hours, nothing can be delivered now and no time has been
        // picked. Ordering therefore asks for a time and focuses the time spinner.
        CheckoutService.today(server, "15:00:00", "17:00-22:00")
        val form = openCheckout()
        fill(form)
        payWith(form, 0)
        order(form)
        assertTrue(dialogWith("Please choose a delivery time."))
        assertTrue(spinner(form, R.id.contact_delivery_time).hasFocus())
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun anOrderAfterClosingTimeIsRefusedByTheServerTime() {
        // The form is opened at 13:22:10, within 12:00-14:00, and the order is placed at 14:30,
        // after closing, so it is refused with the closed dialog.
        val form = orderAt("13:22:10", "14:30:00", "12:00-14:00")
        assertTrue(dialogWith("Pizza Pronto is closed"))
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun anEveningOrderOnAFormOpenedAtMiddayIsPlaced() {
        // The form is opened at 13:00 and the order placed at 19:30, both within 12:00-23:00, so
        // the order goes through.
        val form = orderAt("13:00:00", "19:30:00", "12:00-23:00")
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(OrderOverviewActivity::class.java.name, shadowOf(form).nextStartedActivity?.component?.className)
    }

    @Test
    fun eachVoucherErrorShowsItsText() {
        val form = openCheckout()
        // Each code matches one server error and its dialog text. The same form is reused, so each
        // new dialog has to become the latest one for dialogWith to see it.
        for ((code, text) in listOf("NOPE" to "This voucher code is not valid.", "USEDUP" to "This voucher has been used up.",
                "GIFT0" to "This voucher has no credit left.", "FUTURE" to "This voucher is valid from 2999-01-01.",
                "ELSEWHERE" to "This voucher is not valid at Sushi Go.", "FREECOLA" to "This voucher is only valid for Cola.")) {
            field(form, R.string.checkout_field_voucher).setText(code)
            form.findViewById<View>(R.id.contact_voucher_button).performClick()
            assertTrue(code, dialogWith(text))
        }
        // None of the rejected codes reaches the cart.
        assertEquals(null, dataset.getCart("9001").voucher)
    }

    @Test
    fun paymentMethodsShowTheirFeesAndChoicesAndCashIsPaidWithTheChosenAmount() {
        val form = openCheckout()
        fill(form)
        val message = form.findViewById<android.widget.TextView>(R.id.contact_payment_message)
        // The bank and part spinners are looked up once and then followed across method changes.
        val (banks, parts) = spinner(form, R.id.contact_bank) to spinner(form, R.id.contact_payment_part)
        // Method 3 has no transaction costs and shows the bank choice.
        payWith(form, 3)
        assertTrue(idleUntil { message.text == "No transaction costs" && banks.visibility == View.VISIBLE })
        // Method 6 shows its 0,50 fee with a decimal comma and hides both choices.
        payWith(form, 6)
        assertTrue(idleUntil { message.text.startsWith("Transaction costs: ") && message.text.contains("0,50") })
        assertEquals(listOf(View.GONE, View.GONE), listOf(banks.visibility, parts.visibility))
        payWith(form, 0)
        // Method 0 shows the part choice, the amounts to pay with, and hides the banks.
        assertTrue(idleUntil { parts.visibility == View.VISIBLE && banks.visibility == View.GONE })
        // The entry showing 20,00 is picked, and the order stores it as 20.00, with a dot.
        parts.setSelection((0 until parts.count).first { "${parts.getItemAtPosition(it)}".contains("20,00") })
        order(form)
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals("20.00", dataset.currentOrder.paymentPart)
    }

    @Test
    fun aVietnameseOrderTakesCityAndDistrictAStreetWithoutNumberAndTheWard() {
        // The place is Vietnam with restaurant 9101; the district's postcode is used as the search
        // postcode, and the price is 90000.
        val form = openCheckout(place = listOf("VN", "9101", "700001", "90000"))
        fill(form)
        // For this country a street without a house number and a blank postcode and city are
        // accepted, and the ward field is filled in.
        field(form, R.string.checkout_field_street).setText("Lê Lợi")
        field(form, R.string.checkout_field_postcode).setText("")
        field(form, R.string.checkout_field_city).setText("")
        field(form, R.string.checkout_field_ward).setText("Bến Nghé")
        payWith(form, 0)
        order(form)
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(OrderOverviewActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        val address = dataset.currentOrder.address
        // City and district come from the dataset values set in openCheckout, and the ward ends up
        // in the address's extra JSON.
        assertEquals(listOf("700000", "700001", "{\"ward\":\"Bến Nghé\"}"), listOf(address.vietnamCity.nodeId, address.vietnamDistrict.nodeId, address.getExtraAddressJSON("239", false)))
    }

    @Test
    fun aPostcodeOutsideTheChosenDeliveryAreaIsRefused() {
        // A chosen delivery area is set before the form opens, so a typed postcode outside it is
        // refused.
        val form = openCheckout { dataset.currentDeliveryArea = DeliveryArea().apply { id = "1012"; name = "Centrum" } }
        fill(form)
        field(form, R.string.checkout_field_postcode).setText("1234AB")
        order(form)
        // The dialog is read right after the click with no idling, so it is expected to be shown
        // by the time the click returns.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("1234AB is outside the delivery area Centrum."))
        // Pressing the dialog's first button puts the focus on the postcode field.
        dialog.findViewById<View>(R.id.alertFirstButton).performClick()
        assertTrue(field(form, R.string.checkout_field_postcode).hasFocus())
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun aPostcodeOfAnotherAreaIsRefused() {
        val form = openCheckout()
        // Three postcodes are each refused with their own reason: no delivery there, another
        // minimum, or other delivery costs. fill runs before each one, so only the postcode
        // differs.
        for ((postcode, text) in listOf("1099AB" to "Pizza Pronto does not deliver to 1099AB.", "1014AB" to "The minimum order amount differs for this postcode.",
                "1015AB" to "The delivery costs differ for this postcode.")) {
            fill(form)
            field(form, R.string.checkout_field_postcode).setText(postcode)
            order(form)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(postcode, texts(dialog.window!!.decorView).contains(text))
            dialog.findViewById<View>(R.id.alertFirstButton).performClick()
            assertTrue(field(form, R.string.checkout_field_postcode).hasFocus())
        }
        fill(form)
        // A fourth postcode passes, and the form starts the next screen.
        field(form, R.string.checkout_field_postcode).setText("1013AB")
        order(form)
        assertTrue(idleUntil { shadowOf(form).peekNextStartedActivity() != null })
    }

    @Test
    fun aMissingNameFocusesTheNameField() {
        val form = openCheckout()
        // An empty name is refused by moving the focus to the name field, and no screen starts.
        fill(form, name = "")
        order(form)
        assertTrue(field(form, R.string.checkout_field_name).hasFocus())
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    @Test
    fun vouchersAreCheckedByTheServer() {
        val form = openCheckout()
        val voucher = field(form, R.string.checkout_field_voucher)
        voucher.setText("OLD2019")
        form.findViewById<View>(R.id.contact_voucher_button).performClick()
        // The expected text is built from the app's own string, with its $expiration placeholder
        // filled the way the app fills it from the server.
        val expired = form.getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_expired).replace("\$expiration", "2019-12-31")
        assertTrue(dialogWith(expired))
        voucher.setText("WELCOME5")
        form.findViewById<View>(R.id.contact_voucher_button).performClick()
        // WELCOME5 counts as accepted once the cart holds a voucher. The message may follow later,
        // so it is waited for separately.
        idleUntil { dataset.getCart("9001").voucher != null }
        // type 2: its amount off 12.50 and 2.50 delivery
        val message = form.findViewById<android.widget.TextView>(R.id.contact_voucher_message)
        val (five, ten) = form.getCurrencyInstance(BigDecimal("5.00")) to form.getCurrencyInstance(BigDecimal("10.00"))
        // The 15.00 due (12.50 plus 2.50 delivery) minus 5.00 leaves 10.00, written in the form's
        // currency format.
        assertTrue(idleUntil { message.text == "Voucher of $five discount added. Voucher credit spent: $five. Still to pay: $ten." })
        // type 1 with its credit unspent: no sentence about the credit left
        voucher.setText("GIFT10")
        form.findViewById<View>(R.id.contact_voucher_button).performClick()
        // With GIFT10, 10.00 of credit is spent on the 15.00, which leaves 5.00 to pay.
        assertTrue(idleUntil { message.text == "Voucher of $ten added. Voucher credit spent: $ten. Still to pay: $five." })
    }

    /** The checkout with [code] taken and the credit card (0.50 costs) chosen, its basket opened. */
    private fun basketWithVoucher(code: String): ContactFormActivity {
        val form = openCheckout()
        field(form, R.string.checkout_field_voucher).setText(code)
        form.findViewById<View>(R.id.contact_voucher_button).performClick()
        idleUntil { dataset.getCart("9001").voucher != null }
        payWith(form, 6)
        // The blue basket circle opens the basket lines that the basket tests read.
        form.findViewById<View>(R.id.blueBasketCircle).performClick()
        return form
    }

    @Test
    fun theBasketsRowsAddUpToItsTotalWithAVoucherAndTransactionCosts() {
        val form = basketWithVoucher("WELCOME5")
        // A string that starts with a digit or a minus is an amount and is turned into the form's
        // currency text. Worked: 12.50 + 2.50 − 5.00 + 0.50 = 10.50.
        val rows = listOf("Subtotal", "12.50", "Delivery costs", "2.50", "Voucher", "-5.00", "Transaction costs", "0.50", "Total", "10.50")
            .map { if (it[0].isDigit() || it[0] == '-') form.getCurrencyInstance(BigDecimal(it)) else it }
        // takeLast(10) takes the five label and amount pairs at the end of the basket, whatever
        // rows come before them.
        assertTrue(idleUntil { texts(form.findViewById(R.id.basketLines)).takeLast(10) == rows })
    }

    @Test
    fun aPercentageVoucherSpendsTheBasketsVoucherRowWhateverTheTransactionCosts() {
        val form = basketWithVoucher("TENOFF")
        // 10 % of 12.50 and 2.50 delivery, before the card's 0.50
        val (spent, rest) = form.getCurrencyInstance(BigDecimal("1.50")) to form.getCurrencyInstance(BigDecimal("14.00"))
        // subList(4, 6) holds the voucher label and its amount among the last ten rows.
        assertTrue(idleUntil { texts(form.findViewById(R.id.basketLines)).takeLast(10).subList(4, 6) == listOf("Voucher", form.getCurrencyInstance(BigDecimal("-1.50"))) })
        // The message is read once the basket rows are in place: 15.00 − 1.50 + 0.50 gives 14.00
        // still to pay, with the card costs included.
        assertEquals("Voucher of 10% discount added. Voucher credit spent: $spent. Still to pay: $rest.", "${form.findViewById<android.widget.TextView>(R.id.contact_voucher_message).text}")
    }

    @Test
    fun theDutchFormShowsNoOtherCountrysFields() {
        val fields = openCheckout().findViewById<ViewGroup>(R.id.contact_fields)
        // Every child of the fields group is cast to EditText, so a child of any other kind
        // throws. Hidden fields are dropped, and the visible hints must match in this order.
        assertEquals(listOf("Name", "Company (optional)", "Street and number", "Postcode", "City", "Phone number", "E-mail", "Remarks", "Voucher code"),
            (0 until fields.childCount).map { fields.getChildAt(it) as EditText }.filter { it.visibility == View.VISIBLE }.map { "${it.hint}" })
    }

    @Test
    fun anOnlinePaymentIsPolledUntilPaid() {
        val form = openCheckout()
        fill(form)
        // Method 6 pays online, so ordering opens the payment screen instead of the overview.
        payWith(form, 6)
        order(form)
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        val next = shadowOf(form).nextStartedActivity
        assertEquals(ReservePaymentActivity::class.java.name, next.component!!.className)
        val page = Robolectric.buildActivity(ReservePaymentActivity::class.java, next).setup().get()
        // The payment screen's content is a WebView that loads the order's payment URL.
        val web = page.content.contentLayout as WebView
        assertEquals(dataset.currentOrder.paymentUrl.url, shadowOf(web).lastLoadedUrl)
        // The redirect target for a pending result is fed to the web client, which takes the load
        // over and starts FinishPaymentActivity.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, location("pending")))
        val finish = Robolectric.buildActivity(FinishPaymentActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        // The condition never holds, so this idles the main looper for the full 20 seconds while
        // the finish screen polls its still-pending payment.
        idleUntil { false }
        // A second finish screen opens the paid result's link and is finished at once. The first
        // finish screen, still polling, then starts the overview.
        payAndReturn("paid").finish()
        idleUntil { shadowOf(finish).peekNextStartedActivity() != null }
        assertEquals(OrderOverviewActivity::class.java.name, shadowOf(finish).nextStartedActivity.component!!.className)
    }

    /** The payment page's result, then the deep link back into FinishPaymentActivity, which asks the stand-in for the status. */
    private fun payAndReturn(result: String): FinishPaymentActivity =
        Robolectric.buildActivity(FinishPaymentActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(location(result)))).setup().get()

    /**
     * Inserts result=<result>& before ec= in the payment URL and asks the server without following
     * redirects, then returns the Location header. A URL without ec= stays unchanged, and a URL
     * that is not HTTPS fails the cast.
     */
    private fun location(result: String) = (URL(dataset.currentOrder.paymentUrl.url.replace("ec=", "result=$result&ec=")).openConnection() as HttpsURLConnection)
        .run { instanceFollowRedirects = false; getHeaderField("Location") }

    @Test
    fun aPendingPaymentIsPolledUpToItsLimit() {
        val form = openCheckout()
        fill(form)
        payWith(form, 6)
        order(form)
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        payAndReturn("pending")
        // Each check advances the main looper by 10 seconds, so the polling reaches its limit
        // within a few real seconds. Any shown dialog counts, not only the latest.
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
            ShadowDialog.getShownDialogs().any { d -> shown(d.window!!.decorView, "The payment has expired.") } })
    }

    @Test
    fun cancelledAndFailedPaymentsShowTheirStatus() {
        val form = openCheckout()
        fill(form)
        payWith(form, 6)
        order(form)
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        // Each result gets a new finish screen from its own deep link, and its status text comes
        // from the payment section's strings.
        for ((result, text) in listOf("cancelled" to R.string.payment_online_status_four, "failed" to R.string.payment_online_status_three)) {
            val finish = payAndReturn(result)
            val status = finish.getString(R.string.contact_page, R.string.payment_section, text)
            assertTrue(result, idleUntil { ShadowDialog.getShownDialogs().any { d -> shown(d.window!!.decorView, status) } })
        }
    }

    @Test
    fun anIdealOrderTakesTheChosenBank() {
        val form = openCheckout()
        fill(form)
        payWith(form, 3)
        val banks = spinner(form, R.id.contact_bank)
        // At least two banks must load so that position 1 exists; the order then carries that
        // bank's id.
        assertTrue(idleUntil { banks.adapter?.count ?: 0 >= 2 })
        banks.setSelection(1)
        order(form)
        idleUntil { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(ReservePaymentActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertEquals("INGBNL2A", dataset.currentOrder.bankId)
    }

    @Test
    fun aSavedCardIsOfferedAndDeleted() {
        val form = openCheckout()
        // Recurring payments for method 6 are enabled after the form opens, and choosing the
        // method afterwards puts the saved-card wording on the checkbox.
        dataset.currentCountry.recurringPaymentsEnabled = listOf(6)
        val saver = form.findViewById<android.widget.CheckBox>(R.id.contact_save_payment)
        val use = form.getString(R.string.contact_page, R.string.payment_section, R.string.payment_use_saved_details)
        payWith(form, 6)
        assertTrue(idleUntil { saver.text == use })
        // A long press on the checkbox opens a dialog, and its second button confirms the
        // deletion.
        saver.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alertSecondButton).performClick()
        // A fresh form reads the card state anew; with the card deleted, the checkbox offers to
        // save details instead.
        val again = reopen(form)
        payWith(again, 6)
        val save = form.getString(R.string.contact_page, R.string.payment_section, R.string.payment_save_details)
        assertTrue(idleUntil { again.findViewById<android.widget.CheckBox>(R.id.contact_save_payment).text == save })
    }

    @Test
    fun aSignedInUserGetsTheSavedAddressOfThePostcode() {
        // After sign-in the form fills in the saved address for the postcode. The city is waited
        // for first, and then the street and e-mail are read.
        val form = openCheckout(signIn = true)
        assertTrue(idleUntil { field(form, R.string.checkout_field_city).text.toString() == "Amsterdam" })
        assertTrue(field(form, R.string.checkout_field_street).text.startsWith("Damrak"))
        assertEquals("jan@example.com", field(form, R.string.checkout_field_email).text.toString())
    }

    @Test
    fun aSignedInUsersAddressTypedForADeliveryAreaIsMatchedToItsSavedId() {
        // With polygon delivery and a street and city already in the dataset, the form matches
        // them to a saved address and selects its id.
        val form = openCheckout(signIn = true) {
            dataset.currentRestaurant.polygonStatus = RestaurantAbstract.PolygonStatus.POLYGON_DELIVERY
            dataset.currentStreet = "Damrak 5"
            dataset.currentCity = "Amsterdam"
        }
        assertTrue(idleUntil { form.selectedAddressId != null })
        assertEquals("71", form.selectedAddressId)
    }

    @Test
    fun googlePayNotReadySendsTheUserToItsStorePage() {
        // With country code 3, method 30 is not ready on the test device, and ordering starts a
        // store-page intent. nextStartedActivity is read without idling, so the intent is expected
        // within the click.
        val form = openCheckout { dataset.currentCountry.countryInternalCode = "3" }
        fill(form)
        payWith(form, 30)
        order(form)
        val started = shadowOf(form).nextStartedActivity
        assertEquals("market://details?id=com.google.android.apps.walletnfcrel", started.dataString)
    }

    @Test
    fun theComponentMakesTheCheckoutViewModels() {
        // startApp runs first so that the application's component exists; componentFactory's !!
        // throws while it is null.
        startApp()
        val factory = componentFactory()
        // The factory must build each of these four types from the component.
        for (type in listOf(SuccessViewModel::class.java, ContactFormViewModel::class.java, SuccessPageViewModel::class.java, FoodTrackerViewModel::class.java)) {
            assertTrue(type.isInstance(factory.create(type)))
        }
    }

    @Test
    fun theComponentsCheckoutModelLoadsTheRestaurantAndPlacesTheSignedInUsersOrder() {
        val home = startApp()
        assertTrue(signIn(home))
        home.setCountry("NL")
        // the side menu hands the country to the new architecture
        openSideMenu(home)
        val factory = componentFactory()
        // a pizza in the cart, as the menu adds it
        val menu = factory.create(MenuViewModel::class.java)
        // The menu model loads the restaurant's menu for delivery at a fixed point. The no-op
        // observer keeps the cart LiveData active for the rest of the test.
        menu.init("9001", RestaurantListLocation("1012JS", 52.3731, 4.8926), DeliveryType.DELIVERY)
        menu.cart.observeForever {}
        assertTrue(idleUntil { menu.menu.value != null })
        // Product group 501 and its default size are taken from the loaded menu and added to the
        // cart as one item.
        val pizza = menu.menu.value!!.getProductGroup("501")!!
        menu.addItemToCart(CartProduct(pizza, menu.menu.value!!.getProductSize(pizza.getDefaultSizeId())!!))
        val model = factory.create(CheckoutViewModel::class.java)
        // The checkout model starts for the same restaurant, delivery type and place, together
        // with the app's package name.
        model.init("9001", DeliveryType.DELIVERY, "1012JS", 52.3731, 4.8926, dataset.packageName, null)
        model.cart.observeForever {}
        // These values arrive asynchronously, so one wait covers the order button, the bank list
        // and the saved addresses.
        assertTrue(idleUntil { model.orderButtonEnabled.value == true && model.idealBanks.value != null && model.userAddresses.value != null })
        // One list of strings compares cart size, first order time, first saved street, minimum
        // amount, payment method types and bank names in a single assertion.
        assertEquals(listOf("1", "ASAP", "Damrak", "10.00", "[CASH, IDEAL, CREDITCARD, GOOGLE_PAY]", "[ABN AMRO, ING]"), listOf("${model.cart.value!!.products.size}",
            model.orderTimes.value!![0], model.userAddresses.value!![0].street, "${model.minimumOrderAmount.value}", "${model.paymentMethods.value!!.map { it.type }}", "${model.idealBanks.value!!.map { it.name }}"))
        model.finishCheckout()
        assertTrue(idleUntil { model.orderResult.value?.orderNumber == "T1000" })
        // The server has recorded exactly one mail: the order mail for the signed-in user.
        assertEquals(listOf("order jan@example.com"), server.mails())
    }

    /** The component's checkout model for [restaurant] in the Netherlands, which the side menu hands on, once its order button is on. */
    private fun checkoutModel(restaurant: String): CheckoutViewModel {
        val home = startApp()
        home.setCountry("NL")
        openSideMenu(home)
        val model = componentFactory().create(CheckoutViewModel::class.java)
        model.init(restaurant, DeliveryType.DELIVERY, "1012JS", 52.3731, 4.8926, dataset.packageName, null)
        // The assertion fails the test if the order button does not turn on within 20 seconds.
        assertTrue(idleUntil { model.orderButtonEnabled.value == true })
        return model
    }

    @Test
    fun theComponentsCheckoutModelOffersARestaurantsMethodsWithoutIdealAndTheOrderButtonAgainAfterARefusedOrder() {
        // 1001 takes cash only, and the order service takes no orders for it
        val model = checkoutModel("1001")
        assertEquals("[CASH] CASH", "${model.paymentMethods.value?.map { it.type }} ${model.selectedPaymentMethod.value}")
        // finishCheckout turns the button off at once. The refusal turns it back on and leaves no
        // order result.
        model.finishCheckout()
        assertEquals(false, model.orderButtonEnabled.value)
        assertTrue(idleUntil { model.orderButtonEnabled.value == true })
        assertEquals(null, model.orderResult.value)
    }

    @Test
    fun theComponentsCheckoutModelOutlivesFailedRequests() {
        // 9101 has checkout data but no menu
        val model = checkoutModel("9101")
        // a newsletter lookup that finds no server shows the checkbox
        server.stop()
        model.emailAddress.onNext("jan@example.com")
        assertTrue(idleUntil { model.newsletterCheckboxVisible.value == true })
    }

    /**
     * Works like dialogWith, but the latest dialog must be showing, and the text, taken from the
     * checkout section's strings, may sit in hidden views.
     */
    private fun dialogShows(form: ContactFormActivity, text: Int) = idleUntil { ShadowDialog.getLatestDialog()?.let { d ->
        d.isShowing && shown(d.window!!.decorView, form.getString(R.string.contact_page, R.string.checkout_section, text)) } == true }

    @Test
    fun eachWrongFieldIsFocussedAndAnIdealOrderWithoutBankIsRefused() {
        val form = openCheckout()
        // Each pair sets one field wrong after a fresh fill: a street without a number, an empty
        // city, postcode or phone, or an e-mail without a domain. Each order attempt moves the
        // focus to that field.
        for ((name, value) in listOf(R.string.checkout_field_street to "Dam", R.string.checkout_field_city to "",
                R.string.checkout_field_postcode to "", R.string.checkout_field_phone to "", R.string.checkout_field_email to "jan@")) {
            fill(form)
            field(form, name).setText(value)
            order(form)
            // The failure message names the field.
            assertTrue(form.getString(name), field(form, name).hasFocus())
        }
        fill(form)
        // Method 3 is chosen with no bank selected, so the order is refused with a dialog.
        payWith(form, 3)
        order(form)
        assertTrue(dialogShows(form, R.string.checkout_ideal_no_bank_error))
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }
}
