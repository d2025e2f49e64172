// Stands in for com.google.android.gms.wallet.WalletConstants (Google Pay).
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
}
