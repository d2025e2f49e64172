package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the reply to the discounts request.
 */
public class XMLDiscountRequestParser extends XMLRequestParser {
    @Override
    protected RequestResult read(Node root) {
        return new RequestResult();
    }
}
