package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.ServerTimeRequestResult;

/**
 * Reads the server's time (tm): the time (ct) and the restaurant's open status (oc).
 */
public class XMLServerTimeRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        return new ServerTimeRequestResult(root.text("ct"), root.text("oc"));
    }
}
