// Stands in for com.ad4screen.sdk.InApp (Accengage in-app message).
package com.ad4screen.sdk;

public class InApp {
}
