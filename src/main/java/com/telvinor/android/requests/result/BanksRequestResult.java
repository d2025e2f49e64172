/*
 * Holds the bank list from a banks reply. The field is final, but the getter returns the same list
 * object, so callers share it.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.Bank;
import java.util.ArrayList;

/**
 * The iDEAL banks.
 */
public class BanksRequestResult extends RequestResult {
    private final ArrayList<Bank> bankList;

    public BanksRequestResult(ArrayList<Bank> bankList) {
        this.bankList = bankList;
    }

    public ArrayList<Bank> getBankList() {
        return bankList;
    }
}
