package com.dalrevo.common.i18n;

import com.dalrevo.common.util.Preconditions;

/**
 * A resource key that is translated when it is used as an argument of a translated message.
 */
public class LocalizedString
{
	private final String value;

	/**
	 * A null or empty key throws IllegalArgumentException.
	 */
	public LocalizedString(String value)
	{
		Preconditions.checkNotEmpty(value);

		this.value = value;
	}

	public String getValue()
	{
		return this.value;
	}
}
