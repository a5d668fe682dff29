/*
 * Band tag each MacRssEntity carries: 2.4 GHz or 5 GHz.
 */
package com.jalbemex.location.entity;

/**
 * The Wi-Fi band of an access point.
 */
public enum Type {
	channel_24, channel_5
}
