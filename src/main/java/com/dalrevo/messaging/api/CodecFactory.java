/*
 * Supplies a message encoder and a message decoder through two getters.
 */
package com.dalrevo.messaging.api;

public interface CodecFactory {

	MessageEncoder getEncoder();

	MessageDecoder getDecoder();
}
