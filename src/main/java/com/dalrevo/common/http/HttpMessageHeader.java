/*
 * Holds one header field; the name must be non-empty, while a null value is allowed and is encoded
 * as empty.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

public class HttpMessageHeader
{
	private final String name;
	private final String value;

	public HttpMessageHeader(String name, String value)
	{
		Preconditions.checkNotEmpty(name);

		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	public String getValue()
	{
		return this.value;
	}
}
