package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the reply to importing the guest orders (ok).
 */
public class XMLImportOrderRequestParser extends XMLRequestParser {
    @Override
    protected RequestResult read(Node root) {
        return new RequestResult();
    }
}
