package syrolin.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class PocketRealmsConstants {

	private static final Collection<String> blacklist = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * E-mail addresses that are signed out as soon as they sign in. None are configured in the
	 * tree: whoever deploys the app adds them to this collection.
	 */
	public static Collection<String> getBlacklist() {
		return blacklist;
	}
}
