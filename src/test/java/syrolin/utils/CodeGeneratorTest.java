/*
 * Checks generateCode: 40-character codes of letters and digits that differ between calls, and an
 * empty string for zero or negative length.
 */
package syrolin.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodeGeneratorTest {

	@Test
	public void codesHaveTheLengthAndTemplateCharacters() {
		String code = CodeGenerator.generateCode(40);
		assertTrue(code, code.matches("[A-Za-z0-9]{40}"));
		assertNotEquals(code, CodeGenerator.generateCode(40));
		assertEquals("", CodeGenerator.generateCode(0));
		assertEquals("", CodeGenerator.generateCode(-3));
	}
}
