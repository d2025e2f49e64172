package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.RecurringPaymentRequestResult;
import com.telvinor.android.requests.result.RequestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the saved payment methods (rc): each method id (pm) and each special one (sp).
 */
public class XMLRecurringPaymentRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        return new RecurringPaymentRequestResult(texts(root.children("pm")), texts(root.children("sp")));
    }

    private static List<String> texts(List<Node> nodes) {
        List<String> texts = new ArrayList<>();
        for (Node node : nodes) {
            texts.add(node.text.toString().trim());
        }
        return texts;
    }
}
