/*
 * Builds random codes of a requested length from 62 letters and digits, drawing each character
 * independently with SecureRandom.
 */
package syrolin.utils;

import java.security.SecureRandom;
import java.util.Random;

public class CodeGenerator {

	private static final String CODE_TEMPLATE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
	
	public static String generateCode(int length) {
		StringBuffer code = new StringBuffer();
		Random generator = new SecureRandom();
		int position = 0;
		
		for (int counter = 0; counter < length; counter++) {
			// nextInt(62) yields 0 to 61, so substring(position, position + 1) always takes
			// exactly one character; a length of 0 or less skips the loop and returns an empty
			// string.
			position = generator.nextInt(CODE_TEMPLATE.length());
			code.append(CODE_TEMPLATE.substring(position, position + 1));
		}
		
		return code.toString();
	}
}
