package com.taldevex.i18n;

import java.util.ResourceBundle;

/**
 * An i18nResourceBundle that reads its messages from a java.util.ResourceBundle.
 */
public class i18nSimpleResourceBundle extends i18nResourceBundle {

	private ResourceBundle m_Bundle;

	public i18nSimpleResourceBundle(ResourceBundle bundle) {
		m_Bundle = bundle;
	}

	/**
	 * A missing key throws MissingResourceException, as ResourceBundle does.
	 */
	public String getString(String key) {
		return m_Bundle.getString(key);
	}
}
