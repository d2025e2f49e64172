package com.telvinor.android.core.common;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * LiveData whose last value is kept under its key for the whole process: a new instance with the
 * same key starts with it.
 */
public class GlobalLiveData<T> extends MutableLiveData<T> {
    private static final Map<String, Object> VALUES = new HashMap<>();

    private final String key;

    @SuppressWarnings("unchecked")
    public GlobalLiveData(String key) {
        this.key = key;
        synchronized (VALUES) {
            if (VALUES.containsKey(key)) super.setValue((T) VALUES.get(key));
        }
    }

    @Override
    public void setValue(T value) {
        synchronized (VALUES) {
            VALUES.put(key, value);
        }
        super.setValue(value);
    }
}
