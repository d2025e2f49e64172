/*
 * Drives a checkout screen by loading the data it needs and building an order request from the
 * user's choices. init stores the restaurant, delivery type, postcode, coordinates and package
 * name, binds the cart, starts a debounced email check, and then loads the restaurant, saved
 * addresses and menu one after another before enabling the order button. The restaurant load also
 * fills the order times and payment methods, and through loadIdealBanks the iDEAL bank list. The
 * UI changes state through the select, set and product-editing methods, which write the LiveData
 * fields and a few plain fields. finishCheckout reads that state back into OrderRequestParameters
 * and posts the resulting order to orderResult.
 */
package com.telvinor.android.core.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.addresses.UserAddressRepository
import com.telvinor.android.repositories.addresses.datasources.UserAddressParameters
import com.telvinor.android.repositories.addresses.model.UserAddress
import com.telvinor.android.repositories.cart.CartRepository
import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.PaymentMethodType
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository
import com.telvinor.android.repositories.idealbanks.IdealBanksRequestParameters
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.order.OrderRepository
import com.telvinor.android.repositories.order.datasources.OrderRequestParameters
import com.telvinor.android.repositories.order.model.Bank
import com.telvinor.android.repositories.order.model.Order
import com.telvinor.android.repositories.order.model.OrderAddress
import com.telvinor.android.repositories.payment.PaymentMethodAbstract
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationParameters
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.util.SingleLiveEvent

import java.math.BigDecimal
import java.util.Calendar
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import rx.subjects.BehaviorSubject

class CheckoutViewModel @Inject constructor(
    configRepository: ConfigRepository,
    val menuRepository: MenuRepository,
    val cartRepository: CartRepository,
    val restaurantRepository: RestaurantRepository,
    val orderRepository: OrderRepository,
    val userAddressRepository: UserAddressRepository,
    val idealBanksRepository: IdealBanksRepository,
    val personalInformationDataSource: PersonalInformationDataSource,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /**
     * Set only by init, so these lateinit fields must not be read before init has run; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var restaurantId: String
    private lateinit var postcode: String
    private lateinit var deliveryType: DeliveryType
    private lateinit var packageName: String
    /**
     * Stay 0.0 until init runs, and are passed unchanged to the restaurant, menu and order
     * requests.
     */
    private var lat: Double = 0.0
    private var lon: Double = 0.0

    /**
     * Becomes true as soon as the init coroutine starts, before any of the loads have finished.
     */
    var initialized: Boolean = false
        private set

    val menu: LiveData<Menu> = MutableLiveData()

    /**
     * Assigned in init from cartRepository.getCart; the product-editing methods change its value
     * in place.
     */
    private lateinit var _cart: LiveData<Cart>
    val emailAddress: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * Emits nothing until menu has a value, then follows _cart; because init assigns _cart before
     * loadMenu posts the menu, the lateinit field is already set when this lambda runs.
     */
    val cart: LiveData<Cart> =
        Transformations.switchMap(menu) {
            _cart
        }

    val requestProductRemoveConfirmation: LiveData<CartProduct> = SingleLiveEvent()
    val temporaryProductQuantity: LiveData<Int> = MutableLiveData()
    /**
     * Holds the remark being edited for the expanded product until saveProductChanges writes it to
     * the cart.
     */
    var temporaryProductRemark = ""

    val expandedProduct: LiveData<CartProduct> = MutableLiveData()

    val minimumOrderAmount: LiveData<BigDecimal> = MutableLiveData()

    val orderTimes: LiveData<List<String>> = MutableLiveData()
    val selectedOrderTime: LiveData<String> = MutableLiveData()

    val userAddresses: LiveData<List<UserAddress>> = MutableLiveData()
    val selectedUserAddress: LiveData<UserAddress> = MutableLiveData()
    val addressFieldsVisible: LiveData<Boolean> = MutableLiveData()
    var orderRemark = ""
        private set

    val paymentMethods: LiveData<List<PaymentMethodAbstract>> = MutableLiveData()
    val selectedPaymentMethod: LiveData<PaymentMethodType> = MutableLiveData()

    val idealBanks: LiveData<List<Bank>> = MutableLiveData()
    /**
     * Starts hidden; selectPaymentMethod shows it only when iDEAL is chosen.
     */
    val idealBanksVisible: LiveData<Boolean> = MutableLiveData<Boolean>().apply { postValue(false) }
    val selectedIdealBankIndex: LiveData<Int> = MutableLiveData()

    val voucherFieldVisible: LiveData<Boolean> = MutableLiveData()
    val newsletterCheckboxVisible: LiveData<Boolean> = MutableLiveData()
    /**
     * Used in the order only while the newsletter checkbox is shown; see finishCheckout.
     */
    private var newsLetterChecked: Boolean = false

    /**
     * A null value is sent as an empty string in the order request.
     */
    private var notificationId: String? = null

    val orderButtonEnabled: LiveData<Boolean> = MutableLiveData()

    val orderResult: LiveData<Order> = SingleLiveEvent()

    fun init(
        restaurantId: String,
        deliveryType: DeliveryType,
        postcode: String,
        lat: Double,
        lon: Double,
        packageName: String,
        notificationId: String?
    ): Job = launch {
        initialized = true

        this@CheckoutViewModel.restaurantId = restaurantId
        this@CheckoutViewModel.postcode = postcode
        this@CheckoutViewModel.lat = lat
        this@CheckoutViewModel.lon = lon
        this@CheckoutViewModel.deliveryType = deliveryType
        this@CheckoutViewModel.packageName = packageName

        this@CheckoutViewModel.notificationId = notificationId

        _cart = cartRepository.getCart(restaurantId)

        // checkEmail runs only after no new address has arrived for 750 ms, so typing a full
        // address triggers one lookup rather than one per key.
        emailAddress.debounce(750, TimeUnit.MILLISECONDS)
            .subscribeOn(ioScheduler)
            .observeOn(scheduler)
            .subscribe { checkEmail(it) }

        // These run one after another in this coroutine, so the order button is enabled only once
        // all three have returned, whether or not each one succeeded. A failed request is printed.
        try { loadRestaurant() } catch (exception: RequestError) { exception.printStackTrace() }
        // Needs no try block here because loadUserAddresses catches RequestError itself.
        loadUserAddresses()
        try { loadMenu() } catch (exception: RequestError) { exception.printStackTrace() }

        // Posted after all three loads have returned, even when the loads produced no data.
        orderButtonEnabled.mutable().postValue(true)
    }

    internal suspend fun loadRestaurant() {
        // The same restaurant, postcode and coordinates are used by loadMenu, so both describe one
        // location.
        val parameters = RestaurantParameters(restaurantId, postcode, lat, lon)

        val response = getFromRepository(restaurantRepository, parameters)

        response.successBody?.apply {
            // Null when the restaurant has no delivery area for this postcode.
            this@CheckoutViewModel.minimumOrderAmount.mutable().postValue(getDeliveryArea(postcode)?.minimumOrderCost)

            // "ASAP" goes at index 0 only while the restaurant is open for this delivery type, so
            // it becomes the first entry in the list.
            val orderTimes = getPossibleOrderTimes(Calendar.getInstance(), deliveryType).toMutableList()
            if (getOpeningStatus(deliveryType) == OpeningStatus.OPEN) {
                orderTimes.add(0, "ASAP")
            }
            this@CheckoutViewModel.orderTimes.mutable().postValue(orderTimes)

            // Preselects "ASAP" when it was added; when the restaurant is closed, find returns
            // null and no time is selected.
            selectedOrderTime.mutable().postValue(orderTimes.find { it == "ASAP" })

            // Runs only after a successful restaurant response, so payment methods stay unset when
            // that request fails.
            loadIdealBanks()
        }
        response.errorBody
        response.requestError
    }

    /**
     * Either posts every payment method at once, or first fetches iDEAL banks and drops iDEAL when
     * the bank list is empty.
     */
    private suspend fun loadIdealBanks() {
        // Returns without posting payment methods only when the restaurant is not found.
        val paymentMethods = restaurantRepository.find(restaurantId)?.paymentMethods?.values?.toMutableList() ?: return

        // For example, methods of types [CASH, IDEAL] give true and lead to the bank request;
        // [CASH] alone posts right away with CASH selected.
        val isIdealEnabled = paymentMethods.map { it.type }.contains(PaymentMethodType.IDEAL)

        if (!isIdealEnabled) {
            this@CheckoutViewModel.paymentMethods.mutable().postValue(paymentMethods)
            this@CheckoutViewModel.selectedPaymentMethod.mutable().postValue(paymentMethods.firstOrNull()?.type)
            return
        }

        val response = getFromRepository(
            idealBanksRepository,
            IdealBanksRequestParameters(restaurantId)
        )

        response.successBody?.apply {
            if (banks.isEmpty()) {
                // This names the same list object as paymentMethods, so the removal below also
                // changes the list posted afterwards.
                val adjustedPaymentMethods = paymentMethods

                adjustedPaymentMethods?.find { it.type == PaymentMethodType.IDEAL }?.also {
                    adjustedPaymentMethods.remove(it)
                }

                this@CheckoutViewModel.paymentMethods.mutable().postValue(adjustedPaymentMethods)
            } else {
                idealBanks.mutable().postValue(banks)
                // Defaults to the first bank so an iDEAL order has a bank id even if the user
                // never picks one.
                selectedIdealBankIndex.mutable().postValue(0)
            }

            this@CheckoutViewModel.paymentMethods.mutable().postValue(paymentMethods)
            // Picks the first remaining method; if iDEAL was removed, the selection moves to the
            // next method.
            this@CheckoutViewModel.selectedPaymentMethod.mutable().postValue(paymentMethods.firstOrNull()?.type)
        }
        response.errorBody
        response.requestError
    }

    internal suspend fun loadUserAddresses() {
        // With no current country no request is sent and the address list stays empty.
        val currentCountry = configRepository.currentCountry.value ?: return

        val parameters = UserAddressParameters(
            CommonData.currentUser?.email.orEmpty(),
            CommonData.currentUser?.credentials.orEmpty(),
            currentCountry.countryInternalCode,
            currentCountry.sitecode
        )

        try {
            val response = userAddressRepository.get(parameters)

            withContext(dispatchers.main) {
                response.successBody?.apply {
                    userAddresses.mutable().postValue(this)
                    // Preselects the first saved address; an empty list gives null, leaving no
                    // address selected.
                    selectedUserAddress.mutable().postValue(firstOrNull())
                }
            }
        } catch (exception: RequestError) {
            // Failures while loading addresses are ignored
        }
    }

    internal suspend fun loadMenu() {
        // The final true is passed unchanged to MenuParameters; its meaning lies in that class.
        val parameters = MenuParameters(restaurantId, postcode, lat, lon, true)

        val response = getFromRepository(menuRepository, parameters)

        response.successBody?.apply {
            this@CheckoutViewModel.menu.mutable().postValue(this)
        }
    }

    /**
     * Called from the debounced emailAddress stream; decides whether the newsletter opt-in should
     * be offered.
     */
    internal fun checkEmail(emailAddress: String) {
        val currentCountry = configRepository.currentCountry.value ?: return

        launch {
            val parameters = PersonalInformationParameters(
                emailAddress,
                true,
                null,
                currentCountry.countryInternalCode,
                currentCountry.sitecode,
                "NL"
            )

            // A RequestError becomes null here, which leads to the checkbox being shown below.
            val response = try { getFromDataSource(personalInformationDataSource, parameters) } catch (exception: RequestError) { null }

            response?.successBody?.apply {
                // Hidden for addresses already subscribed, shown otherwise; a missing response or
                // success body also shows it.
                newsletterCheckboxVisible.mutable().postValue(!isSubscribed)
            } ?: newsletterCheckboxVisible.mutable().postValue(true)
        }
    }

    /**
     * The cart is changed in place, so its own value is posted again to make observers of _cart,
     * and through switchMap of cart, redraw.
     */
    private fun notifyCartUpdate() {
        _cart.mutable().postValue(_cart.value)
    }

    fun expandProduct(product: CartProduct) {
        // Copies the product's amount and remark into temporary fields so that edits stay separate
        // from the cart until saved.
        temporaryProductQuantity.mutable().value = product.amount
        temporaryProductRemark = product.comment
        expandedProduct.mutable().value = product
    }

    fun saveProductChanges() {
        val product = expandedProduct.value ?: return
        val quantity = temporaryProductQuantity.value ?: return

        // A quantity of 0 asks the UI to confirm removal instead of writing 0 to the cart;
        // removeProduct does the actual removal.
        if (quantity == 0) {
            requestProductRemoveConfirmation.mutable().value = product
        } else {
            _cart.value?.setProductQuantity(product, quantity)
        }
        // The remark is saved in both branches, and the panel is closed even when removal still
        // waits for confirmation.
        _cart.value?.setProductRemark(product, temporaryProductRemark)
        expandedProduct.mutable().value = null

        notifyCartUpdate()
    }

    fun incrementProductQuantity() {
        temporaryProductQuantity.mutable().value = (temporaryProductQuantity.value ?: 0) + 1
    }

    fun decrementProductQuantity() {
        val currentValue = temporaryProductQuantity.value ?: 0

        // Stops at 0, so the quantity never goes negative; 0 is the value that triggers the
        // removal prompt.
        if (currentValue > 0) temporaryProductQuantity.mutable().value = currentValue - 1
    }

    fun setProductRemark(remark: String) {
        temporaryProductRemark = remark
    }

    fun removeProduct(product: CartProduct) {
        _cart.value?.remove(product)
        notifyCartUpdate()
    }

    fun newUserAddress() {
        addressFieldsVisible.mutable().value = true
        // With no address selected, finishCheckout sends empty street, city, id and phone fields.
        selectedUserAddress.mutable().value = null
    }

    fun selectOrderTime(time: String) {
        selectedOrderTime.mutable().value = time
    }

    fun selectUserAddress(address: UserAddress) {
        addressFieldsVisible.mutable().value = false
        selectedUserAddress.mutable().value = address
    }

    fun setRemark(remark: String) {
        orderRemark = remark
    }

    fun selectPaymentMethod(method: PaymentMethodType) {
        selectedPaymentMethod.mutable().value = method
        // Keeps the bank list visible only while iDEAL is the chosen method.
        idealBanksVisible.mutable().value = method == PaymentMethodType.IDEAL
    }

    fun selectIdealBank(bankPosition: Int) {
        this.selectedIdealBankIndex.mutable().value = bankPosition
    }

    fun updateEmail(emailAddress: String) {
        // Feeds the debounced stream set up in init rather than calling checkEmail directly.
        this.emailAddress.onNext(emailAddress)
    }

    fun selectNewsletter(checked: Boolean) {
        newsLetterChecked = checked
    }

    fun finishCheckout() {
        // Disabled before the request starts so repeated taps don't send a second order. A failed
        // order sets it back to true.
        orderButtonEnabled.mutable().value = false

        launch {
            val address = selectedUserAddress.value

            val orderAddress = OrderAddress(
                CommonData.currentUser?.email,
                if (address == null) "" else "${address.street} ${address.houseNumber}",
                address?.city.orEmpty(),
                address?.id.orEmpty(),
                address?.phoneNumber.orEmpty(),
                CommonData.currentUser?.email
            )

            val selectedBank = if (selectedPaymentMethod.value == PaymentMethodType.IDEAL) {
                // Without a selected index, -1 makes getOrNull return null, so an empty bank id is
                // sent.
                idealBanks.value?.getOrNull(selectedIdealBankIndex.value ?: -1)
            } else null

            val parameters = OrderRequestParameters(
                restaurantId,
                selectedOrderTime.value ?: "",
                orderAddress,
                CommonData.currentUser?.email.orEmpty(),
                null,
                "",
                "",
                orderRemark,
                notificationId ?: "",
                null,
                selectedPaymentMethod.value?.id ?: 0,
                if (deliveryType == DeliveryType.DELIVERY) 0 else 1,
                selectedBank?.id ?: "",
                cart.value?.products?.values?.toList() ?: emptyList(),
                newsletterCheckboxVisible.value == false || newsLetterChecked,
                lat,
                lon,
                true,
                configRepository.currentCountry.value?.sitecode?.toString(),
                packageName
            )

            // A RequestError is printed and the order button enabled again. orderResult is then not
            // posted.
            try {
                val response = getFromRepository(orderRepository, parameters)
                // A response without a success body posts nothing and leaves the order button
                // disabled.
                response.successBody?.apply {
                    orderResult.mutable().postValue(this)
                }
            } catch (exception: RequestError) {
                exception.printStackTrace()
                orderButtonEnabled.mutable().postValue(true)
            }
        }
    }
}
