/*
 * Holds the body bytes of a message; the array must not be null and is kept as given.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

public class HttpMessageBody
{
	private final byte[] data;

	public HttpMessageBody(byte[] data)
	{
		Preconditions.checkNotNull(data);

		this.data = data;
	}

	public byte[] getData()
	{
		return this.data;
	}
}
