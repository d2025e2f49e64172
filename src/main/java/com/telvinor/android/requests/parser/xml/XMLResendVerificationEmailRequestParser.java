package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.ResendVerificationEmailRequestResult;

/**
 * Reads the reply to sending the verification e-mail again: ok with su 1 when it was sent.
 */
public class XMLResendVerificationEmailRequestParser extends XMLRequestParser {
    @Override
    protected RequestResult read(Node root) {
        return new ResendVerificationEmailRequestResult(root.flag("su"));
    }
}
