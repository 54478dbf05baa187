/*
 * Holds the major and minor numbers of an HTTP version, both non-negative. Its toString gives the
 * wire form that the encoder writes and the decoder parses back.
 */
package com.dalrevo.common.http;

import com.dalrevo.common.util.Preconditions;

public class HttpVersion
{
	private final int major;
	private final int minor;

	public HttpVersion(int major, int minor)
	{
		Preconditions.checkArgument(major >= 0 && minor >= 0);

		this.major = major;
		this.minor = minor;
	}

	public int getMajor()
	{
		return this.major;
	}

	public int getMinor()
	{
		return this.minor;
	}

	/**
	 * The version as written on the wire, e.g. "HTTP/1.1".
	 */
	@Override
	public String toString()
	{
		return "HTTP/" + this.major + "." + this.minor;
	}
}
