/*
 * Looks up message text in a resource bundle loaded once at class initialization.
 */
package com.bralevio.core.session.owner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public
class Messages
{
private static final String BUNDLE_NAME	= "com.bralevio.core.session.owner.messages";
private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);

private
	Messages()
	{
	}

public static
	String getString(String key)
	{
		String	m	= null;
		try
		{
			m	= RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields the key wrapped in '!' instead of an exception, e.g.
			// "StateAction.0" becomes "!StateAction.0!".
			m	= '!' + key + '!';
		}
		return m;
	}

}
