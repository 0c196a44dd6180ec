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
		return Pattern.matches(strPattern, value);
	}

	/**
	 * The pattern is compiled again on every call.
	 */
	public boolean emailValidation(String em) {

		String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern p = Pattern.compile(EMAIL_REGEX);

		Matcher m = p.matcher(em);

		return m.matches();
	}


	/**
	 * Requires all of these: length 4 to 29, an "@", one or two dots after the first "@", letters,
	 * digits, underscore, space or dot before the "@", and a leading ASCII letter. An empty string
	 * throws at charAt(0).
	 */
	public boolean emailId_status(String otkemail) {
		int pos = 0;
		int count = 0;
		boolean conindot = false;

		int len = otkemail.length();

		boolean len1 = otkemail.length() > 3 && otkemail.length() < 30;

		boolean isValid = false;
		boolean volid_dot2 = false;
		if (otkemail.contains("@")) {
			isValid = true;
			pos = otkemail.indexOf("@");
			for (int i = pos; i < len; i++) {
				if (otkemail.charAt(i) == '.') {
					count = count + 1;
					conindot = true;

				}
			}
			if (count >= 1 && count <= 2) {
				volid_dot2 = true;
			}


		}

		boolean vlid_5s = false;
		vlid_5s = otkemail.matches("[A-Z a-z 0-9_ .]+@.*");


		boolean validat = false;
		if (otkemail.charAt(0) >= 'A' && otkemail.charAt(0) <= 'Z'
		|| otkemail.charAt(0) >= 'a' && otkemail.charAt(0) <= 'z') {
			validat = true;
		}


		if ((len1 == true) && (isValid == true) && (conindot == true)
			&& (volid_dot2 == true) && (vlid_5s == true) && (validat == true)) {

			return true;
		}

		return false;
	}


	public boolean contac_Status(String d) {
		boolean status = false;
		// Digits only and must begin with 0, so "0" alone passes.
		status = d.matches("^0[0-9]*$");
		return status;

	}

	public boolean passStatus(String s) {
		boolean status = true;
		/**If Characters is more then  5 then it will be true*/
		if (s.length() > 5) {
			status = true;
		} else {
			status = false;
		}
		return status;
	}


}
