/*
 * Describes a payment method by its id, a fixed fee and a percentage fee; both fees are BigDecimal
 * and stay null until they are set.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentMethod implements Serializable {
    private String id;
    /**
     * Has no zero default, unlike the prices in PlasticBag, so a caller adding it to a total must
     * handle null.
     */
    private BigDecimal fixedCosts;
    private BigDecimal percentageCosts;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public BigDecimal getFixedCosts() { return fixedCosts; }
    public void setFixedCosts(BigDecimal fixedCosts) { this.fixedCosts = fixedCosts; }
    /** A fraction of the total (0.02 = 2%). */
    public BigDecimal getPercentageCosts() { return percentageCosts; }
    public void setPercentageCosts(BigDecimal percentageCosts) { this.percentageCosts = percentageCosts; }
}
