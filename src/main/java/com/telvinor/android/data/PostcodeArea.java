/*
 * Groups postcodes and polygons with the minimum order amount and the delivery cost entries that
 * apply to them. The class only stores and returns these values and has no logic.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Minimum amount and delivery costs that apply to some postcodes or polygons. */
public class PostcodeArea implements Serializable {
    /**
     * Both lists start empty rather than null, so they can be iterated before any setter has run.
     */
    private List<String> postcodeList = new ArrayList<>();
    private List<PolygonArea> polygonAreas = new ArrayList<>();
    /**
     * Defaults to zero rather than null, so an area without a minimum set still yields a usable
     * amount.
     */
    private BigDecimal minimumAmount = BigDecimal.ZERO;
    private List<DeliveryCosts> deliveryCosts = new ArrayList<>();

    public List<String> getPostcodeList() { return postcodeList; }
    public void setPostcodeList(List<String> postcodeList) { this.postcodeList = postcodeList; }
    public List<PolygonArea> getPolygonAreas() { return polygonAreas; }
    public void setPolygonAreas(List<PolygonArea> polygonAreas) { this.polygonAreas = polygonAreas; }
    public BigDecimal getMinimumAmount() { return minimumAmount; }
    public void setMinimumAmount(BigDecimal minimumAmount) { this.minimumAmount = minimumAmount; }
    public List<DeliveryCosts> getDeliveryCosts() { return deliveryCosts; }
    public void setDeliveryCosts(List<DeliveryCosts> deliveryCosts) { this.deliveryCosts = deliveryCosts; }
}
