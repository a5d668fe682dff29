/*
 * Mirrors TextWatcher but with Strings. onTextChanged receives the inserted count but not the
 * replaced length.
 */
package com.veltara.mapkit.view;

import android.text.Editable;

/**
 * Hears the text of a ClearEditText change.
 */
public interface SearchTextListener {
    void beforeTextChanged(String s, int start, int count, int after);

    void onTextChanged(String s, int start, int count);

    void afterTextChanged(Editable s);
}
