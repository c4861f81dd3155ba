package syrolin.utils;

import com.google.gson.GsonBuilder;

/**
 * Kept under this name for the API client; it hands out the same builder as
 * torrerix.utils.GsonUtils.
 */
public class GsonUtils {

	public static GsonBuilder createGsonBuilder() {
		return torrerix.utils.GsonUtils.createGsonBuilder();
	}
}
