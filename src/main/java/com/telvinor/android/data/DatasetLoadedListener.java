/*
 * Single-method callback with no arguments or result, so it signals only that the event happened.
 */
package com.telvinor.android.data;

public interface DatasetLoadedListener {
    void onDatasetLoaded();
}
