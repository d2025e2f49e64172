package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the reply to the address list request.
 */
public class XMLUserAddressListRequestParser extends XMLRequestParser {
    @Override
    protected RequestResult read(Node root) {
        return new RequestResult();
    }
}
