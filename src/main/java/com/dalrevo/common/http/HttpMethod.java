/*
 * Holds a request method name such as M-SEARCH; a null or empty name is rejected.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

public class HttpMethod
{
	private final String name;

	public HttpMethod(String name)
	{
		Preconditions.checkNotEmpty(name);

		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}
}
