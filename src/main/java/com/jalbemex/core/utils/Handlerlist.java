/*
 * A process-wide registry of Handlers, reached through getInstance. register skips null and any
 * handler already held, and remove drops a handler.
 */
package com.jalbemex.core.utils;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handlers of the screens that show the map.
 */
public class Handlerlist {

	private static final Handlerlist INSTANCE = new Handlerlist();

	/**
	 * CopyOnWriteArrayList lets one thread register or remove handlers while another thread
	 * iterates the list, without locking.
	 */
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public static Handlerlist getInstance() {
		return INSTANCE;
	}

	public void register(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void remove(Handler handler) {
		handlers.remove(handler);
	}
}
