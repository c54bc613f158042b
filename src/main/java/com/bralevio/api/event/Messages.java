/*
 * Looks up text by key in this package's resource bundle, which is loaded once, when the class is
 * initialized.
 */
package com.bralevio.api.event;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.bralevio.api.event.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A key with no entry comes back between exclamation marks, so "a" gives "!a!",
			// instead of an exception.
			return '!' + key + '!';
		}
	}
}
