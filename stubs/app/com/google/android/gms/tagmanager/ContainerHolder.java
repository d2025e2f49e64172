// Stands in for com.google.android.gms.tagmanager.ContainerHolder (Google Tag Manager v4): the
// type only; no container is ever loaded here.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
}
