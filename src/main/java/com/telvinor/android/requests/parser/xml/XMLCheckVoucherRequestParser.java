package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.Voucher;
import com.telvinor.android.requests.result.CheckVoucherRequestResult;
import com.telvinor.android.requests.result.RequestResult;

import java.math.BigDecimal;

/**
 * Reads a valid voucher (vc): code (cd), type (tp), initial and current credit (ic, cc), discount
 * percentage and amount (dp, da), minimum amount (ma), product id (pi).
 */
public class XMLCheckVoucherRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        Voucher voucher = new Voucher();
        voucher.setVoucherCode(root.text("cd"));
        voucher.setType(root.text("tp"));
        voucher.setInitialCredit(amount(root.text("ic")));
        voucher.setCurrentCredit(amount(root.text("cc")));
        voucher.setDiscountPercentage(amount(root.text("dp")));
        voucher.setDiscountAmount(amount(root.text("da")));
        voucher.setMinimumAmount(amount(root.text("ma")));
        voucher.setProductId(root.text("pi"));
        return new CheckVoucherRequestResult(voucher);
    }

    static BigDecimal amount(String text) {
        return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
