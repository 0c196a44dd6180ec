/*
 * Input checks for strings: a general regex match, two separate email checks, a phone-number check
 * and a password length check. Only the regex helper is static; the others need a Validator
 * instance, though none keeps state.
 */
package com.dallarex.customer.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	/**
	 * To validate the string using regular expression
	 *
	 * @param strPattern
	 * @param value
	 * @return
	 **/
	public static boolean validateStringByRegex(String strPattern, String value) {
		// Pattern.matches requires the whole value to match, not just a part of it.
		return Pattern.matches(strPattern, value);
	}

	public boolean emailValidation(String email) {

		// The local part allows letters, digits, _, - and +, with dot-separated segments. The
		// domain must end in a dot and at least two letters, and matches() requires the full
		// string to fit.
		String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern p = Pattern.compile(EMAIL_REGEX);

		Matcher m = p.matcher(email);

		return m.matches();
	}


	public boolean emailId_status(String email) {
		int pos = 0;
		int count = 0;
		boolean containsDot = false;

		int len = email.length();

		boolean validLength = email.length() > 3 && email.length() < 30;

		boolean isValid = false;
		boolean validDotCount = false;
		if (email.contains("@")) {
			isValid = true;
			pos = email.indexOf("@");
			for (int i = pos; i < len; i++) {
				if (email.charAt(i) == '.') {
					count = count + 1;
					containsDot = true;

				}
			}
			if (count >= 1 && count <= 2) {
				validDotCount = true;
			}


		}

		boolean validCharacters = false;
		validCharacters = email.matches("[A-Z a-z 0-9_ .]+@.*");


		boolean startsWithLetter = false;
		if (email.charAt(0) >= 'A' && email.charAt(0) <= 'Z'
		|| email.charAt(0) >= 'a' && email.charAt(0) <= 'z') {
			startsWithLetter = true;
		}


		if ((validLength == true) && (isValid == true) && (containsDot == true)
			&& (validDotCount == true) && (validCharacters == true) && (startsWithLetter == true)) {

			return true;
		}

		return false;
	}


	public boolean contac_Status(String number) {
		boolean status = false;
		// Accepts a leading 0 followed only by digits; "0" alone passes and there is no length
		// limit.
		status = number.matches("^0[0-9]*$");
		return status;

	}

	/**
	 * Only length counts here, so any six or more characters pass.
	 */
	public boolean passStatus(String password) {
		boolean status = true;
		/**If Characters is more then  5 then it will be true*/
		if (password.length() > 5) {
			status = true;
		} else {
			status = false;
		}
		return status;
	}


}
