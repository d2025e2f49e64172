/*
 * Wraps the Voucher from a voucher check reply. The reference is fixed at construction and
 * returned unchanged.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.Voucher;

/**
 * A valid voucher.
 */
public class CheckVoucherRequestResult extends RequestResult {
    private final Voucher voucher;

    public CheckVoucherRequestResult(Voucher voucher) {
        this.voucher = voucher;
    }

    public Voucher getVoucher() {
        return voucher;
    }
}
