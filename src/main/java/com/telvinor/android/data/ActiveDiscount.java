package com.telvinor.android.data;

import java.math.BigDecimal;

/**
 * A discount applied to the cart, with the amount it takes off.
 */
public class ActiveDiscount {
    private final Discount discount;
    private final BigDecimal amount;

    public ActiveDiscount(Discount discount, BigDecimal amount) {
        this.discount = discount;
        this.amount = amount;
    }

    public Discount getDiscount() {
        return discount;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
