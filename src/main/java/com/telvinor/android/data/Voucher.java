/*
 * Holds a checked voucher: its code and type, initial and current credit, discount amount and
 * percentage, minimum order amount and an optional size id. Every amount defaults to zero, so an
 * unset value reads as zero rather than null. The class only stores and returns these values; it
 * applies none of them itself.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A checked voucher. Type "1": credit voucher (current credit); "2": discount amount plus
 * percentage. productId, when set, ties it to a size id in the cart.
 */
public class Voucher implements Serializable {
    private String voucherCode;
    private String type;
    /**
     * Initial and current credit are independent fields, so setting one leaves the other
     * unchanged.
     */
    private BigDecimal initialCredit = BigDecimal.ZERO;
    private BigDecimal currentCredit = BigDecimal.ZERO;
    private BigDecimal discountPercentage = BigDecimal.ZERO;
    private BigDecimal discountAmount = BigDecimal.ZERO;
    /**
     * Zero until setMinimumAmount is called.
     */
    private BigDecimal minimumAmount = BigDecimal.ZERO;
    /**
     * Stays null until it is set, unlike the amounts, which start at zero.
     */
    private String productId;

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getInitialCredit() {
        return initialCredit;
    }

    public void setInitialCredit(BigDecimal initialCredit) {
        this.initialCredit = initialCredit;
    }

    public BigDecimal getCurrentCredit() {
        return currentCredit;
    }

    public void setCurrentCredit(BigDecimal currentCredit) {
        this.currentCredit = currentCredit;
    }

    public BigDecimal getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(BigDecimal discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(BigDecimal minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
