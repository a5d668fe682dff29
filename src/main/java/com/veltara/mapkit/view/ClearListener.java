/*
 * Single-method callback run after a ClearEditText's text was emptied by its clear icon.
 */
package com.veltara.mapkit.view;

/**
 * Told when the clear button of a ClearEditText emptied it.
 */
public interface ClearListener {
    void clear();
}
