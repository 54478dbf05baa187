/*
 * Marks a class or field for translation at runtime; the formatter defaults to
 * SimpleStringFormatter, which translates Strings as message keys.
 */
package com.dalrevo.common.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Translate
{
	public Class<? extends LocalizedFormatter> formatter() default SimpleStringFormatter.class;
}
