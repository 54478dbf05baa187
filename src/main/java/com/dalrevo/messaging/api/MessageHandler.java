package com.dalrevo.messaging.api;

/**
 * Message processing handler.
 *
 * <p>Instances of this interface are supposed to be stateless and reentrant.
 */
public interface MessageHandler {

	/**
	 * Processes the given {@code message} received via the given {@code session}.
	 *
	 * @param session a session which receives the given {@code message}.
	 * @param message a message to process.
	 */
	Object process(MessageSession session, Object message) throws Exception;
}
