/*
 * Exception carrying an untranslated message key and arguments, which are translated through
 * I18n.translate each time a message is requested; getMessage and getLocalizedMessage() use the
 * JVM default locale.
 */
package com.dalrevo.common.i18n;

import java.util.Locale;

public class LocalizedException extends Exception
{
	private final String message;
	private final Object[] arguments;

	public LocalizedException()
	{
		this.message = null;
		this.arguments = null;
	}

	public LocalizedException(String message)
	{
		super();
		this.message = message;
		this.arguments = null;
	}

	public LocalizedException(String message, Object... arguments)
	{
		super();
		this.message = message;
		this.arguments = arguments;
	}

	public LocalizedException(Throwable cause)
	{
		super(cause);
		this.message = null;
		this.arguments = null;
	}

	public LocalizedException(String message, Throwable cause)
	{
		// The superclass also gets the raw key, but getMessage is overridden, so callers see the
		// translation.
		super(message, cause);
		this.message = message;
		this.arguments = null;
	}

	public LocalizedException(String message, Object[] arguments, Throwable cause)
	{
		super(message, cause);
		this.message = message;
		this.arguments = arguments;
	}

	@Override
	public String getMessage()
	{
		// A key with no bundle entry comes back as the key itself.
		return getLocalizedMessage(Locale.getDefault());
	}

	@Override
	public String getLocalizedMessage()
	{
		return getMessage();
	}

	public String getLocalizedMessage(Locale locale)
	{
		if (locale == null)
			throw new IllegalArgumentException("locale");

		return I18n.translate(this.message, this.arguments, locale);
	}

	public String getRawMessage()
	{
		return this.message;
	}

	public Object[] getRawArguments()
	{
		return this.arguments;
	}
}
