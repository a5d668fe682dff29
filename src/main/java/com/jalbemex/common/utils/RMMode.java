/*
 * A positioning mode enum with a single value, DEFAULT.
 */
package com.jalbemex.common.utils;

/**
 * The positioning mode.
 */
public enum RMMode {
	DEFAULT
}
