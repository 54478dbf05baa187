/*
 * Translates String values as message keys through I18n.translate; null values, a null locale and
 * non-String objects come back unchanged.
 */
package com.dalrevo.common.i18n;

import java.util.Locale;

public class SimpleStringFormatter implements LocalizedFormatter
{
	@Override
    public Object format(Object object, Locale locale)
	{
		if (object == null)
			return object;

		if (locale == null)
			return object;

		Class<? extends Object> objType = object.getClass();

		if (!String.class.isAssignableFrom(objType))
			return object;

		String codeValue = (String)object;

		return I18n.translate(codeValue, locale);
	}
}
