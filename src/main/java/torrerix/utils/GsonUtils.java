package torrerix.utils;

import com.google.gson.GsonBuilder;

/**
 * Gives the gson set-up shared by the message and API readers and writers.
 */
public class GsonUtils {

	public static GsonBuilder createGsonBuilder() {
		return new GsonBuilder();
	}
}
