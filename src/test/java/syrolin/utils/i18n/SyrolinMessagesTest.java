/*
 * Loads the SyrolinMessages bundle by base name for English, Afrikaans and Zulu. It checks sample
 * strings, that each locale lists all 73 keys, and that an unknown key throws
 * MissingResourceException.
 */
package syrolin.utils.i18n;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.Test;

public class SyrolinMessagesTest {
	static final String NAME = "syrolin.utils.i18n.SyrolinMessages";

	@Test
	public void bundlesByLocale() {
		assertEquals("Login", ResourceBundle.getBundle(NAME, Locale.ENGLISH).getString(SyrolinMessages.LOGIN));
		assertEquals("Sign Out", ResourceBundle.getBundle(NAME, new Locale("af")).getString(SyrolinMessages.LOGOUT));
		ResourceBundle zulu = ResourceBundle.getBundle(NAME, new Locale("zu"));
		assertEquals("Yebo", zulu.getString(SyrolinMessages.YES));
		// The constant holds the key string "72" itself; the text comes only from the bundle
		// lookup.
		assertEquals("72", SyrolinMessages.DETAILS_SAVED);
		assertEquals("Imininingwane yakho igcinwe ngempumelelo.", zulu.getString(SyrolinMessages.DETAILS_SAVED));
	}

	/** The base bundle gave null contents, so these threw NullPointerException. */
	@Test
	public void everyKeyListedAndAnUnknownKeyMissing() {
		for (String language : new String[] {"en", "af", "zu"}) {
			assertEquals(language, 73, ResourceBundle.getBundle(NAME, new Locale(language)).keySet().size());
		}
		try {
			ResourceBundle.getBundle(NAME, Locale.ENGLISH).getString("no such key");
			fail();
		} catch (MissingResourceException expected) {
		}
	}
}
