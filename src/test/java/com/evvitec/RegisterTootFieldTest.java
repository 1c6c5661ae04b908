/*
 * Checks the texts of RegisterTootField: for every constant, the field name equals the constant's
 * name, the field is mandatory and the blank message contains its nice name. For ccNum it also
 * checks the built-in nice name and error message.
 */
package com.evvitec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RegisterTootFieldTest {

	@Test
	void everyFieldGivesItsTexts() {
		for (final RegisterTootField field : RegisterTootField.values()) {
			assertEquals(field.name(), field.getField());
			assertTrue(field.isMandatory());
			assertTrue(field.getBlankMessage().contains(field.getNiceName()));
		}
		assertEquals("Credit Card Number", RegisterTootField.ccNum.getNiceName());
		assertEquals("Please check your answer to: Credit Card Number",
				RegisterTootField.ccNum.getErrorMessage());
	}

	/** src/test/resources/texts.properties holds texts for the zip field. */
	@Test
	void localizedTextsComeFirst() {
		// zip's texts come from the resource file, not from the pattern ccNum follows.
		assertEquals("postcode", RegisterTootField.zip.getNiceName());
		assertEquals("Please give a postcode we can deliver to.",
				RegisterTootField.zip.getErrorMessage());
		assertTrue(RegisterTootField.zip.getBlankMessage().contains("postcode"));
	}
}
