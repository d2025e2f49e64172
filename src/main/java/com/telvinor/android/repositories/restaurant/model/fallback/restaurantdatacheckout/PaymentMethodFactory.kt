package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.payment.PayPal
import com.telvinor.android.repositories.payment.PayU
import com.telvinor.android.repositories.payment.PaymentMethodAbstract
import java.math.BigDecimal

/**
 * The model for a legacy payment id: 18 PayPal, 31 PayU, any other id a plain method.
 */
class PaymentMethodFactory {
    fun create(id: Int, fixed: BigDecimal, percentage: BigDecimal): PaymentMethodAbstract = when (id) {
        18 -> PayPal(id, fixed, percentage)
        31 -> PayU(id, fixed, percentage)
        else -> PaymentMethodAbstract(id, fixed, percentage)
    }
}
