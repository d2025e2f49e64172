/*
 * Builds one Retrofit instance per web-service call. Each public getter passes a result type, a
 * function name and its positional values to create. create makes a fresh helper that holds those
 * values, and that helper's addHeaders later turns them into a signed form posted to the endpoint
 * from getBaseUrl. GenericXMLParserFactory parses the reply into the given RequestResult subclass.
 * The order of the values fixes their form keys, so arguments must not be reordered.
 */
package com.telvinor.android.repositories.cleanup.general.requests

import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.config.LegalUrls
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.repositories.personalinformation.model.PersonalInformation
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacy
import com.telvinor.android.repositories.menu.model.fallback.MenuResultLegacy
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListResult
import com.telvinor.android.repositories.googleplaces.model.WSReverseGeocodeResult
import com.telvinor.android.repositories.addresses.fallback.UserAddressLegacy
import com.telvinor.android.repositories.orderdetails.model.OrderDetailsResult
import com.telvinor.android.repositories.idealbanks.IdealBanksResult
import com.telvinor.android.repositories.order.datasources.OrderRequestParameters
import com.telvinor.android.repositories.order.model.Order
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.AbstractRequestHelper
import com.telvinor.android.repositories.service.GenericXMLParserFactory
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

/**
 * Builds Retrofit instances for the XML web service. Each instance posts one function with its
 * values as the form body the service reads (var0 the signature, var1 the function, var2… the
 * values) and parses the reply into one result type.
 */
class RequestHelper(takeawayConfiguration: TakeawayConfiguration) : AbstractRequestHelper(takeawayConfiguration) {

    /**
     * Empty on the helper made by the constructor; only the copies made in create get values, and
     * each copy keeps its own.
     */
    private var values: List<String> = emptyList()

    fun getRetrofitLegalUrlsInstanceWS(countryCode: String, languageCode: String): Retrofit =
        create(LegalUrls::class.java, "geturls", countryCode, languageCode)

    /**
     * No function or values are given, so the request goes out unchanged, without the signed form.
     */
    fun getRetrofitFeatureUrlsInstance(): Retrofit =
        create(FeatureUrlsResult::class.java)

    /**
     * Coordinates are sent as Double.toString, so 52.37 becomes "52.37"; the "1" in third place is
     * fixed.
     */
    fun getRetrofitRestaurantInstanceWS(restaurantId: String, postcode: String, latitude: Double, longitude: Double,
                                        clientId: String, locationAccurate: Int): Retrofit =
        create(RestaurantDataCheckoutLegacy::class.java,
            "getrestaurantdatacheckout", restaurantId, postcode, "1", latitude.toString(), longitude.toString(),
            clientId, locationAccurate.toString())

    fun getRetrofitMenuInstanceWS(restaurantId: String, postcode: String, latitude: String, longitude: String,
                                  clientId: String, locationAccurate: Int): Retrofit =
        create(MenuResultLegacy::class.java,
            "getrestaurantdata", restaurantId, postcode, "1", latitude, longitude, clientId, locationAccurate.toString())

    /**
     * Null country or language codes are sent as empty values, so the later values keep their
     * positions.
     */
    fun getRetrofitRestaurantListInstance(postcode: String, latitude: Double, longitude: Double,
                                          countryInternalCode: String?, languageIso: String?): Retrofit =
        create(RestaurantListResult::class.java,
            "getrestaurants", postcode, latitude.toString(), longitude.toString(), countryInternalCode ?: "", languageIso ?: "")

    fun getRetrofitReverseGeocode(latitude: Double, longitude: Double, countryInternalCode: String): Retrofit =
        create(WSReverseGeocodeResult::class.java,
            "getdatafromgeolocation", latitude.toString(), longitude.toString(), countryInternalCode)

    /**
     * A logged-in user is identified by user name and credentials, with a final "0"; anyone else
     * by email and client id, with "1".
     */
    fun getRetrofitOrderDetailsInstance(isLoggedIn: Boolean, userName: String, credentials: String, email: String,
                                        clientId: String, countryCode: String, orderId: String, siteCode: String): Retrofit =
        create(OrderDetailsResult::class.java, "getorderdetails",
            if (isLoggedIn) userName else email, if (isLoggedIn) credentials else clientId,
            countryCode, orderId, siteCode, if (isLoggedIn) "0" else "1")

    fun getRetrofitUserAddressesInstance(email: String, credentials: String, countryInternalCode: String, siteCode: Int): Retrofit =
        create(UserAddressLegacy::class.java, "getaddresslist", email, credentials, countryInternalCode, siteCode.toString())

    fun getRetrofitIdealBanksInstance(restaurantId: String): Retrofit =
        create(IdealBanksResult::class.java, "getidealmobielbanks", restaurantId)

    /**
     * Empty strings hold places in the sequence, so each value keeps its var number; adding or
     * removing one shifts every later key.
     */
    fun getRetrofitOrderInstance(p: OrderRequestParameters): Retrofit =
        create(Order::class.java, "placeorder", "", p.address.name ?: "", p.companyName ?: "", p.address.street, "",
            p.address.postcode, p.address.city, p.address.phone, p.email, p.deliveryTime, "", p.remark,
            if (p.newsletter) "1" else "0", p.restaurantId, p.formattedOrder, p.siteCode ?: "", "", "", "",
            p.paymentMethodId.toString(), p.bankId, p.notificationId, p.deliveryAreaId ?: "", p.packageName, "",
            p.userName, p.credentials, "", p.deliveryMethod.toString(), "0", "", p.latitude.toString(),
            p.longitude.toString(), "", if (p.isLocationAccurate) "1" else "0", "")

    fun getRetrofitLoyaltyPointsInstance(email: String, token: String, countryInternalCode: String, languageIso: String): Retrofit =
        create(LoyaltyPointsResult::class.java, "getloyaltypoints", email, token, countryInternalCode, languageIso)

    /**
     * A null subscribe is sent as an empty value, true as "1" and false as "0".
     */
    fun getRetrofitPersonalInformationInstance(email: String, loggedIn: Boolean, subscribe: Boolean?, countryCode: String,
                                               siteCode: Int, language: String): Retrofit =
        create(PersonalInformation::class.java, "personalinformation", email, if (loggedIn) "1" else "0",
            subscribe?.let { if (it) "1" else "0" } ?: "", countryCode, siteCode.toString(), language)

    private fun create(resultClass: Class<out RequestResult>, vararg function: String): Retrofit {
        // A new helper per call, so one build cannot overwrite the values of another.
        val helper = RequestHelper(takeawayConfiguration)
        helper.values = function.toList()
        return helper.createRetrofitInstance(helper.getBaseUrl(), helper.getInterceptor(), GenericXMLParserFactory(resultClass))
    }

    /**
     * The service's URL for this country and kind of device; the setting "telvinor.ws.url" points it elsewhere.
     */
    fun getBaseUrl(): String {
        // A system property, when set, replaces the default host pattern. The "{countryisocode}"
        // placeholder is filled with the country code lowercased in Locale.ENGLISH, so "NL" gives
        // "nl" whatever the device locale.
        val host = System.getProperty("telvinor.ws.url", "https://{countryisocode}.orderservice.example")!!
            .replace("{countryisocode}", takeawayConfiguration.countryCode.lowercase(Locale.ENGLISH))
        // Tablets and phones use different script paths.
        return host + if (takeawayConfiguration.isTablet) "/androidtablet/at.php/" else "/android/android.php/"
    }

    /**
     * Posts the values as the service's form, signed like the legacy requests.
     */
    override fun addHeaders(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A helper without values forwards the request untouched.
        if (values.isEmpty()) return chain.proceed(request)
        val password = if (takeawayConfiguration.isTablet) "<TABLET_PASSWORD>" else "<PHONE_PASSWORD>"
        // var0 signs the values: they are joined without separators, the device-type constant is
        // appended, and the MD5 hex of the result is sent. For the values geturls, nl, en the
        // hashed text starts with "geturlsnlen".
        val form = FormBody.Builder().add("var0", md5(values.joinToString("") + password))
        // var1 is the function and var2 onward are its arguments, so geturls, nl, en become var1,
        // var2 and var3.
        values.forEachIndexed { i, value -> form.add("var${i + 1}", value) }
        // These fields are added after signing and are not covered by var0.
        form.add("version", "5.16")
            .add("systemversion", takeawayConfiguration.systemVersion)
            .add("appname", takeawayConfiguration.appName)
        // The method and body are replaced by a POST of the form; the URL and headers stay.
        return chain.proceed(request.newBuilder().post(form.build()).build())
    }

    /**
     * BigInteger with signum 1 reads the 16-byte digest as a positive number. %032x pads it to 32
     * hex digits, so a digest that starts with a zero byte keeps its leading zeros.
     */
    private fun md5(text: String): String =
        String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())))
}
