/*
 * Gives access to a buffer's input side and output side as streams.
 */
package com.dalrevo.common.io;

import java.io.InputStream;
import java.io.OutputStream;

public interface PipedBuffer {

	InputStream getInputStream();
	
	OutputStream getOutputStream();
}
