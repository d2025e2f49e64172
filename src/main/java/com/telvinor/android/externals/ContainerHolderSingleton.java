package com.telvinor.android.externals;

import com.google.android.gms.tagmanager.ContainerHolder;

/** The Tag Manager container the app loaded, shared by its screens. */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
