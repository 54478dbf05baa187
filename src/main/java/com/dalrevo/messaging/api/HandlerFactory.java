package com.dalrevo.messaging.api;

/**
 * Creates message handler by message type.
 */
public interface HandlerFactory {

	/**
	 * Returns the handler responsible for messages of the given class.
	 */
	MessageHandler getHandler(Class<?> messageType);
}
