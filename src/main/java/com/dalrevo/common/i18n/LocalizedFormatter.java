/*
 * Contract for turning a value into its form for a given locale.
 */
package com.dalrevo.common.i18n;

import java.util.Locale;

public interface LocalizedFormatter
{
	Object format(Object object, Locale locale);
}
