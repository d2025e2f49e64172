/*
 * A FrameLayout that inflates its own card layout and offers one setter per field, so callers fill
 * the card piece by piece. Most text fields accept either a literal string or three string
 * resource ids that name a translation key. The id route goes through translate, which registers
 * optional placeholder replacements before setting the translatable text. setOrderMode switches
 * between the delivery and pickup info groups.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telvinor.android.R
import com.telvinor.android.data.Dataset

/**
 * The restaurant card shown over the map: logo, rating, badge, favourite, name, cuisines,
 * opening state, and delivery costs, time and minimum, or the pickup address and distance.
 */
class TakeawayRestaurantCardView(context: Context) : FrameLayout(context) {

    /**
     * Selects which info group setOrderMode shows; the group of the other mode is hidden.
     */
    enum class OrderMode { DELIVERY, PICKUP }

    init {
        // Inflating with attachToRoot set to true makes the layout's views children of this card,
        // and every findViewById call below relies on that.
        LayoutInflater.from(context).inflate(R.layout.restaurant_card_view, this, true)
    }

    /**
     * Looks the view up on each call rather than caching it; the TextView return type fixes the
     * lookup's type.
     */
    private fun text(id: Int): TextView = findViewById(id)

    /**
     * The three ids are resolved to strings here. Replacements are registered before the key is
     * set, and null params add none.
     */
    private fun translate(id: Int, page: Int, section: Int, name: Int, params: Map<String, String>? = null) {
        val view = text(id)
        params?.forEach { (key, value) -> view.setTranslatableTextValueReplacement(key, value) }
        view.setTranslatableText(context.getString(page), context.getString(section), context.getString(name))
    }

    fun setShadowEnabled(enabled: Boolean) {
        // Uses the medium dimension as elevation when enabled and 0 otherwise, which removes the
        // shadow.
        elevation = if (enabled) resources.getDimension(R.dimen.medium) else 0f
    }

    /**
     * The application context is cast with as, so the app's Application must be a Dataset or this
     * call throws ClassCastException.
     */
    fun setRestaurantLogo(url: String?) {
        (context.applicationContext as Dataset).loadImage(findViewById<ImageView>(R.id.cardLogo), url)
    }

    fun setRatingStars(stars: Float) {
        findViewById<RatingBar>(R.id.cardRatingStars).rating = stars
    }

    fun setRatingText(rating: String) {
        text(R.id.cardRatingText).text = rating
    }

    fun setBadgeVisible(visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden badge frees its layout space; the opens-at and minimum
        // setters work the same way.
        text(R.id.cardBadge).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBadgeText(page: Int, section: Int, name: Int) = translate(R.id.cardBadge, page, section, name)

    fun setBadgeBackground(drawable: Int) {
        text(R.id.cardBadge).setBackgroundResource(drawable)
    }

    fun setFavorite(favorite: Boolean) {
        // Favourite state is shown through the view's selected state, so only a drawable with a
        // selected variant changes its look.
        findViewById<View>(R.id.cardFavorite).isSelected = favorite
    }

    fun setRestaurantName(name: String?) {
        text(R.id.cardName).text = name
    }

    fun setCuisines(cuisines: String?) {
        text(R.id.cardCuisines).text = cuisines
    }

    fun setOpensAtVisible(visible: Boolean) {
        text(R.id.cardOpensAt).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOpensAtColor(color: Int) {
        text(R.id.cardOpensAt).setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * JvmOverloads gives Java callers an overload without params.
     */
    @JvmOverloads
    fun setOpensAtText(page: Int, section: Int, name: Int, params: Map<String, String>? = null) = translate(R.id.cardOpensAt, page, section, name, params)

    fun setDeliveryCosts(page: Int, section: Int, name: Int) = translate(R.id.cardDeliveryCosts, page, section, name)

    /**
     * Sets a literal string after clearing the view's tag, as the literal setters for delivery
     * time and pickup distance also do.
     */
    fun setDeliveryCosts(costs: String) {
        text(R.id.cardDeliveryCosts).tag = null
        text(R.id.cardDeliveryCosts).text = costs
    }

    fun setDeliveryTime(page: Int, section: Int, name: Int, params: Map<String, String>?) = translate(R.id.cardDeliveryTime, page, section, name, params)

    fun setDeliveryTime(time: String) {
        text(R.id.cardDeliveryTime).tag = null
        text(R.id.cardDeliveryTime).text = time
    }

    /**
     * The suffix is set before translate runs, so it is already on the view when the translated
     * text is applied.
     */
    fun setMinimumOrderValueText(page: Int, section: Int, name: Int, params: Map<String, String>?, value: String) {
        text(R.id.cardMinimum).setTranslatableTextSuffix(value)
        translate(R.id.cardMinimum, page, section, name, params)
    }

    fun setMinimumOrderValueVisible(visible: Boolean) {
        text(R.id.cardMinimum).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setPickupAddressText(address: String?) {
        text(R.id.cardPickupAddress).text = address
    }

    fun setPickupDistanceText(page: Int, section: Int, name: Int) = translate(R.id.cardPickupDistance, page, section, name)

    fun setPickupDistanceText(distance: String) {
        text(R.id.cardPickupDistance).tag = null
        text(R.id.cardPickupDistance).text = distance
    }

    /**
     * For either mode exactly one group is visible: DELIVERY shows cardDeliveryInfo and hides
     * cardPickupInfo, and PICKUP does the reverse.
     */
    fun setOrderMode(mode: OrderMode) {
        val delivery = if (mode == OrderMode.DELIVERY) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cardDeliveryInfo).visibility = delivery
        findViewById<View>(R.id.cardPickupInfo).visibility = if (mode == OrderMode.PICKUP) View.VISIBLE else View.GONE
    }
}
