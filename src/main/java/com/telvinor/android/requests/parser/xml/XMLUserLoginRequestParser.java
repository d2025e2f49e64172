package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.UserInfo;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.UserLoginRequestResult;

/**
 * Reads the reply to a login (ua): the user (us), the social login flag (sl) and social result (sr).
 */
public class XMLUserLoginRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        String socialResult = root.text("sr");
        return new UserLoginRequestResult(user(root.child("us")), root.flag("sl"),
                socialResult == null ? 0 : Integer.parseInt(socialResult));
    }

    /** A user (us): id, user name, e-mail, name, first and last name, credentials, number of old orders. */
    static UserInfo user(Node node) {
        if (node == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.setId(node.text("id"));
        user.setUserName(node.text("un"));
        user.setEmail(node.text("ml"));
        user.setFirstName(node.text("fn"));
        user.setLastName(node.text("ln"));
        user.setToken(node.text("tk"));
        user.setOldOrders(node.text("oo"));
        return user;
    }
}
