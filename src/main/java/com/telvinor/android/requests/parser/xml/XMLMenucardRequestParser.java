package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.Menu;
import com.telvinor.android.requests.result.MenucardRequestResult;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads a restaurant with its menu (rd, menu in mc), the server's time (ct) and weekday (wd).
 */
public class XMLMenucardRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        return new MenucardRequestResult(XMLRestaurantDataRequestParser.restaurant(root), new Menu(), root.text("ct"), root.text("wd"));
    }
}
