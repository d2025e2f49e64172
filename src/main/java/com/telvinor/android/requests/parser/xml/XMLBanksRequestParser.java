/*
 * Turns the "ba" children of the reply root into Bank objects in document order, taking each id
 * and name from the "id" and "nm" children. A missing child leaves that value null, and a root
 * without banks yields an empty list.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.Bank;
import com.telvinor.android.requests.result.BanksRequestResult;
import com.telvinor.android.requests.result.RequestResult;

import java.util.ArrayList;

/**
 * Reads the iDEAL banks (bk): each bank (ba) with id and name (nm).
 */
public class XMLBanksRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        ArrayList<Bank> banks = new ArrayList<>();
        for (Node node : root.children("ba")) {
            Bank bank = new Bank();
            bank.setBankId(node.text("id"));
            bank.setName(node.text("nm"));
            banks.add(bank);
        }
        return new BanksRequestResult(banks);
    }
}
