package com.taldevex.i18n;

/**
 * A set of messages looked up by key, as handed out by i18nManager.
 */
public abstract class i18nResourceBundle {

	public abstract String getString(String key);
}
