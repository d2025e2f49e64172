package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.OrderRequestResult;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads a placed order (po): order id (oi), order number (on), cid, client id (ci), food tracker URL (ft).
 */
public class XMLOrderRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        return new OrderRequestResult(root.text("oi"), root.text("on"), root.text("cid"), root.text("ci"), root.text("ft"));
    }
}
