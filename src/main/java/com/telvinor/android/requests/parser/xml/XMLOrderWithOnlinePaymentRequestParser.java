package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.OrderWithOnlinePaymentRequestResult;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads a reserved order (po): payment URL (pu), external payment (ep), recurring payment done (rp),
 * food tracker URL (ft).
 */
public class XMLOrderWithOnlinePaymentRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        return new OrderWithOnlinePaymentRequestResult(root.text("pu"), root.flag("ep"), root.flag("rp"), root.text("ft"));
    }
}
