package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.VietnamDeliveryAreaRequestResult;

import java.util.ArrayList;

/**
 * Reads a level of the location tree (dd): its list type (tp, "5" cities, "22" districts) and its
 * nodes (ls/im: nm name, id).
 */
public class XMLVietnamDeliveryAreaRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        String listType = root.text("tp");
        ArrayList<VietnamDeliveryArea> areas = new ArrayList<>();
        Node list = root.child("ls");
        if (list != null) {
            for (Node node : list.children("im")) {
                areas.add(new VietnamDeliveryArea(node.text("nm"), node.text("id"), "5".equals(listType) ? 0 : 1, listType));
            }
        }
        return new VietnamDeliveryAreaRequestResult(listType, areas);
    }
}
