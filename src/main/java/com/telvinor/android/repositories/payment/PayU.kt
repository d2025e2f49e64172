/*
 * Marks this payment method as online; its id and both transaction fees are handled by the shared
 * base.
 */
package com.telvinor.android.repositories.payment

import java.math.BigDecimal

class PayU(id: Int, transactionFixed: BigDecimal, transactionPercentage: BigDecimal):
        PaymentMethodAbstract(id, transactionFixed, transactionPercentage) {

    override var isOnlinePayment: Boolean = true
}
