/*
 * Caches message bundles in a static table keyed by bundle name plus locale string, so each
 * ResourceBundle is loaded and wrapped in an i18nSimpleResourceBundle only the first time it is
 * asked for. Every getString overload resolves its bundle through getBundle, using
 * Locale.getDefault() when no locale is given. Int keys become their decimal text. Overloads
 * taking parameters pass the looked-up pattern to getFormattedString.
 */
package com.taldevex.i18n;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

//=========================================

/**
 * The i18nManager allows client to access messages from the resource file.
 * This class <b> obtains </b> repository.
 *
 */
public class i18nManager {

	// collection of resource bundles.
	private static Hashtable m_ResBundles = new Hashtable();

	public static i18nResourceBundle getBundle(String bundleName) {
		return getBundle(bundleName, Locale.getDefault());
	}

	public static i18nResourceBundle getBundle(
		String bundleName,
		Locale locale) {
		i18nResourceBundle result = null;

		StringBuffer keyBuf = new StringBuffer();
		// The two parts are joined with no separator, e.g. bundle "msgs" with locale en_US gives
		// the key "msgsen_US".
		keyBuf.append(bundleName).append(locale.toString());

		String key = keyBuf.toString();

		result = (i18nResourceBundle) m_ResBundles.get(key);
		if (result == null) {

			// If ResourceBundle.getBundle throws MissingResourceException, nothing is cached and
			// the exception reaches the caller.
			result =
				new i18nSimpleResourceBundle(
					ResourceBundle.getBundle(bundleName, locale));
			m_ResBundles.put(key, result);
		}
		return result;
	}

	public static String getString(String bundleName, String key) {
		return getBundle(bundleName).getString(key);
	}

	public static String getString(
		String bundleName,
		String key,
		Object[] parameters) {
		return getFormattedString(getString(bundleName, key), parameters);
	}

	public static String getString(String bundleName, int key) {
		// An int key is looked up as its decimal string, so 404 reads the entry "404".
		return getBundle(bundleName).getString(String.valueOf(key));
	}

	public static String getString(
		String bundleName,
		int key,
		Object[] parameters) {
		return getFormattedString(getString(bundleName, key), parameters);
	}

	public static String getString(
		String bundleName,
		Locale locale,
		String key) {
		return getBundle(bundleName, locale).getString(key);
	}

	public static String getString(
		String bundleName,
		Locale locale,
		String key,
		Object[] parameters) {
		return getFormattedString(getString(bundleName, locale, key), parameters);
	}

	public static String getString(
		String bundleName,
		Locale locale,
		int key) {
		return getString(bundleName, locale, String.valueOf(key));
	}

	public static String getString(
		String bundleName,
		Locale locale,
		int key,
		Object[] parameters) {
		return getFormattedString(getString(bundleName, locale, key), parameters);
	}

	public static String getFormattedString(
		String pattern,
		Object[] parameters) {
		// Null entries are replaced inside the caller's own array, so the caller sees "null"
		// strings there afterwards.
		for (int i = 0; i < parameters.length; i++)
			if (parameters[i] == null)
				parameters[i] = "null";

		return MessageFormat.format(pattern, parameters);
	}
}
