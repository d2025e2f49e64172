package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.GeoLocationRequestResult;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the place of a position (gl): postcode (pc), city (ci) and country iso code (cy).
 */
public class XMLGeoLocationRequestParser extends XMLRequestParser {
    private final boolean updateRequest;
    private final String restaurantId;

    public XMLGeoLocationRequestParser(boolean updateRequest, String restaurantId) {
        this.updateRequest = updateRequest;
        this.restaurantId = restaurantId;
    }

    @Override
    protected RequestResult read(Node root) {
        return new GeoLocationRequestResult(root.text("pc"), root.text("ci"), root.text("cy"), updateRequest, restaurantId);
    }
}
