package com.telvinor.android.repositories.enums

/**
 * A payment method; [id] is the legacy code the web service and the checkout use.
 */
enum class PaymentMethodType(val id: Int) {
    CASH(0),
    MOBILE_PIN(2),
    IDEAL(3),
    MOBILE_CREDITCARD(4),
    CREDITCARD(6),
    VOUCHER(13),
    SOFORT(15),
    MRCASH(16),
    PAYPAL(18),
    MOBILE_BANCONTACT(20),
    GOOGLE_PAY(30),
    PAYU(31),
    MOMO(33)
}
