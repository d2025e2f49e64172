/*
 * Built by XMLVietnamDeliveryAreaRequestParser from the reply's tp value and its im nodes. Each
 * area in the list also holds this same list type string. The list is empty rather than null when
 * the reply has no ls node.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.VietnamDeliveryArea;
import java.util.ArrayList;

/**
 * A level of the Vietnam location tree: list type "5" cities, "22" districts.
 */
public class VietnamDeliveryAreaRequestResult extends RequestResult {
    private final String listType;
    private final ArrayList<VietnamDeliveryArea> vietnamDeliveryAreaList;

    public VietnamDeliveryAreaRequestResult(String listType, ArrayList<VietnamDeliveryArea> vietnamDeliveryAreaList) {
        this.listType = listType;
        this.vietnamDeliveryAreaList = vietnamDeliveryAreaList;
    }

    public String getListType() {
        return listType;
    }

    public ArrayList<VietnamDeliveryArea> getVietnamDeliveryAreaList() {
        return vietnamDeliveryAreaList;
    }
}
