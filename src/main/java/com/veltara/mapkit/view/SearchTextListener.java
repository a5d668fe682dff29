package com.veltara.mapkit.view;

import android.text.Editable;

/**
 * The text changes of a ClearEditText, with the text as a String.
 */
public interface SearchTextListener {
    void beforeTextChanged(String s, int start, int count, int after);

    void onTextChanged(String s, int start, int count);

    void afterTextChanged(Editable s);
}
