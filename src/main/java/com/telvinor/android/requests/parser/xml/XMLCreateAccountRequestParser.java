package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.CreateAccountRequestResult;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads the reply to creating an account (ca): the user (us) and whether it is verified (av).
 */
public class XMLCreateAccountRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        return new CreateAccountRequestResult(XMLUserLoginRequestParser.user(root.child("us")), root.flag("av"));
    }
}
