package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the reply to a password reset (ok).
 */
public class XMLResetPasswordRequestParser extends XMLRequestParser {
    @Override
    protected RequestResult read(Node root) {
        return new RequestResult();
    }
}
