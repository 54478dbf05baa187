/*
 * Holds a non-empty message key and its arguments for later translation by I18n.
 */
package com.dalrevo.common.i18n;

import com.dalrevo.common.util.Preconditions;

public class LocalizedMessage
{
	private final String message;
	private final Object[] arguments;

	public LocalizedMessage(String message, Object... arguments)
	{
		Preconditions.checkNotEmpty(message);

		this.message = message;
		// An empty argument array is stored as null, so callers need test only for null.
		this.arguments = (arguments != null && arguments.length == 0) ? null : arguments;
	}

	public String getMessage()
	{
		return this.message;
	}

	public Object[] getArguments()
	{
		return this.arguments;
	}
}
