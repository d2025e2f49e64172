package com.telvinor.android.repositories.payment

import com.telvinor.android.repositories.enums.PaymentMethodType
import java.math.BigDecimal

/**
 * A restaurant's payment method with its transaction costs (fixed amount and percentage).
 */
open class PaymentMethodAbstract(val id: Int, val transactionFixed: BigDecimal, val transactionPercentage: BigDecimal) {
    open var isOnlinePayment: Boolean = false

    /** Null for a code this app does not know. */
    val type: PaymentMethodType?
        get() = PaymentMethodType.values().firstOrNull { it.id == id }
}
