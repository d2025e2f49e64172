/*
 * Maps the reviews reply to a bare RequestResult with no data of its own; read takes nothing from
 * the root node.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the reply to the reviews request.
 */
public class XMLReviewRequestParser extends XMLRequestParser {
    public XMLReviewRequestParser(RestaurantDetails restaurant) {
    }

    @Override
    protected RequestResult read(Node root) {
        return new RequestResult();
    }
}
