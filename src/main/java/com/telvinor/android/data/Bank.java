/*
 * Holds a bank's id and name in plain mutable fields, both null until set.
 */
package com.telvinor.android.data;

/** An iDEAL bank. */
public class Bank {
    private String bankId;
    private String name;

    public String getBankId() { return bankId; }
    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
