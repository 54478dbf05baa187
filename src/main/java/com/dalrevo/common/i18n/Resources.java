/*
 * Looks up strings by key in a locale's "strings" bundle, read through
 * Utf8PropertyResourceBundle.Control, and falls back to the key itself.
 */
package com.dalrevo.common.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Resources
{
	private static final String DEFAULT_BUNDLE_NAME = "strings";

	private Resources()
	{
	}

	private static ResourceBundle getBundle(String bundleName, Locale locale)
	{
		if (bundleName == null)
			throw new IllegalArgumentException("bundleName");

		ResourceBundle bundle = null;

		try
		{
			// A missing bundle yields null rather than an exception, so lookups then return the
			// key.
			bundle = ResourceBundle.getBundle(bundleName, locale, new Utf8PropertyResourceBundle.Control());
		}
		catch (MissingResourceException e)
		{
			// bundle was not found
		}

		return bundle;
	}

	public static String getString(String key, Locale locale)
	{
		return getString(key, locale, DEFAULT_BUNDLE_NAME);
	}

	public static String getString(String key, Locale locale, String bundleName)
	{
		if (locale == null)
			throw new IllegalArgumentException("locale");

		if (bundleName == null)
			throw new IllegalArgumentException("bundleName");

		// A null key returns null before any bundle is loaded.
		if (key == null)
			return null;

		String message = null;

		ResourceBundle bundle = getBundle(bundleName, locale);
		if (bundle != null)
		{
			try
			{
				// The two characters backslash and n in a stored value become a real newline.
				message = bundle.getString(key).replace("\\n", "\n");
			}
			catch (MissingResourceException e)
			{
				// string was not found
			}
		}

		if (message == null)
			return key;

		return message;
	}
}
