// Stands in for com.google.android.gms.wallet.PaymentsClient (Google Pay): never ready to pay;
// loading payment data fails, since no payment can be made here.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class PaymentsClient {
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return new Task<>(false, null);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return new Task<>(null, new ApiException(new Status(AutoResolveHelper.RESULT_ERROR, "Google Pay is not available")));
    }
}
