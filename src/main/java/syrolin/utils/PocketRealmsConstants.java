package syrolin.utils;

import java.util.Collection;
import java.util.Collections;

public class PocketRealmsConstants {

	/**
	 * E-mail addresses that are signed out as soon as they sign in. No entries are configured, so
	 * the collection is empty and nobody is turned away.
	 */
	public static Collection<String> getBlacklist() {
		return Collections.emptySet();
	}
}
