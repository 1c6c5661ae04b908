/*
 * Describes each registration form field by a text key, a mandatory flag and a fallback display
 * name, and builds its user-facing texts; the blank and error messages both go through
 * getNiceName, so a localized name replaces the built-in one in them too.
 */
package com.evvitec;

import org.starhope.appius.mb.Messages;
import org.starhope.util.LibMisc;

public enum RegisterTootField {
	/**
	 * All constants are mandatory and use their own constant name as the key.
	 */
	ccType(true, "ccType", "Credit Card Type select"), ccNum(true, "ccNum",
			"Credit Card Number"), ccExpMonth(true, "ccExpMonth",
			"Credit Card Expiration Month"), ccExpYear(true, "ccExpYear",
			"Credit Card Expiration Year"), ccv(true, "ccv", "CCV"), firstName(
			true, "firstName", "first name"), lastName(true, "lastName",
			"last name"), email(true, "email", "e-mail"), country(true,
			"country", "country"), address(true, "address", "address"), zip(
			true, "zip", "ZIP or postal code");

	private final boolean mandatory;
	private final String niceName;
	private final String field;

	/**
	 * Arguments come as key then display name, unlike the field order, so swapping them would
	 * break the text lookups.
	 */
	RegisterTootField(boolean isMandatory, String newField, String newNiceName) {
		mandatory = isMandatory;
		niceName = newNiceName;
		field = newField;
	}

	public String getBlankMessage() {
		return Messages.blank_field(getNiceName());
	}

	/* Localized "<field>Err" text, or a generic prompt if none is defined */
	public String getErrorMessage() {
		return LibMisc.getTextOrDefault(field + "Err",
				"Please check your answer to: " + getNiceName());
	}

	public String getField() {
		return field;
	}

	/* Localized "register.field.<field>" text, or the built-in name */
	public String getNiceName() {
		// For email, this looks up register.field.email and falls back to e-mail.
		return LibMisc.getTextOrDefault("register.field." + field, niceName);
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
