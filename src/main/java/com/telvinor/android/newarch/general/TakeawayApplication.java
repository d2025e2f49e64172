package com.telvinor.android.newarch.general;

import android.app.Application;

import com.telvinor.android.data.Language;
import com.telvinor.android.newarch.general.di.BridgeComponent;
import com.telvinor.android.newarch.general.di.OrderFlowComponent;

/**
 * The application's base: holds the components that inject the new architecture. The subclass
 * creates them when the application starts.
 */
public class TakeawayApplication extends Application {
    public static BridgeComponent bridgeComponent;

    public static OrderFlowComponent orderFlowComponent;

    public static OrderFlowComponent getOrderFlowComponent() {
        return orderFlowComponent;
    }

    /**
     * The language the app shows; none here.
     */
    public Language getCurrentLanguage() {
        return null;
    }
}
