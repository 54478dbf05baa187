package com.dalrevo.messaging.api;

import java.util.EventListener;

/**
 * Callback to invoke at completion of connecting.
 */
public interface ConnectListener extends EventListener {

	/**
	 * Called after connection has been established.
	 */
	void connected(MessageSessionEvent sessionEvent);

	/**
	 * Called if an exception occurs during connecting or
	 * instantiating a session.
	 */
	void connectError(MessageSessionErrorEvent sessionErrorEvent);

}
