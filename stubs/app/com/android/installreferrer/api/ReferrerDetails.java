// Stands in for com.android.installreferrer.api.ReferrerDetails (Play Install Referrer).
package com.android.installreferrer.api;

public class ReferrerDetails {
}
