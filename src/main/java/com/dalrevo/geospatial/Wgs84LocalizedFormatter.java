package com.dalrevo.geospatial;

import com.dalrevo.common.i18n.LocalizedFormatter;

import java.util.Locale;

/**
 * Implements a localized geographic coordinates formatter that returns
 * a human readable localized string containing representation of the 
 * given geographic point.
 */
public class Wgs84LocalizedFormatter implements LocalizedFormatter {

	public Wgs84LocalizedFormatter() {
	}
	
	/**
	 * Converts the altitude into the value passed to the altitude format
	 * @param altitude altitude in meters
	 * @param locale locale used for formatting
	 * @return value for the altitude formatter
	 */
	protected Object formatAltitude(double altitude, Locale locale) {
		return altitude;
	}
	
	/**
	 * Builds a localized string representation of a point 
	 * @param object given geographic point to be formatted
	 * @param locale given locale or default locale
	 * @return coordinate string representation of the given geographic point 
	 */
	@Override
	public String format(Object object, Locale locale) {
		// A null locale falls back to the JVM default.
		if (locale == null) locale = Locale.getDefault();
		
		// Null is allowed and rendered as a localized not-available marker; any other type is
		// rejected.
		if (object != null && !(object instanceof Wgs84) )
			throw new IllegalArgumentException("This formatter can be used only for instances of " + Wgs84.class.getSimpleName());
		
		Wgs84 point = (Wgs84)object;
		
		StringBuffer sb = new StringBuffer();
		
		if (point == null) {
			sb.append("(");
			CoordinatesFormat.formatTo(sb, CoordinatesFormat.getFormat(locale, CoordinatesFormat.FORMATTING_NA, CoordinatesFormat.DEFAULT_FORM_NA));
			sb.append(")");
		}
		else {
			CoordinatesFormat.formatCoordinates(point.getLatitude(), point.getLongitude(), sb, locale);
			// NaN altitude means unknown, so the altitude part is left out entirely.
			if (!Double.isNaN(point.getAltitude())) {
				sb.append(", ");
				// Subclasses can override formatAltitude to convert units; its result fills
				// placeholder {0}.
				CoordinatesFormat.formatTo(sb, CoordinatesFormat.getFormat(locale, CoordinatesFormat.FORMATTING_ALT_AMSL, CoordinatesFormat.DEFAULT_FORM_ALT_AMSL), formatAltitude(point.getAltitude(), locale));
			}
		}

		return sb.toString();
		
	}

}
