package com.veltara.mapkit.view;

/**
 * Told when the clear button of a ClearEditText has emptied the box.
 */
public interface ClearListener {
    void clear();
}
