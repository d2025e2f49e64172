package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the reply to the countries data request.
 */
public class XMLConfigRequestParser extends XMLRequestParser {
    public XMLConfigRequestParser(String defaultCountryCode) {
    }

    @Override
    protected RequestResult read(Node root) {
        return new RequestResult();
    }
}
