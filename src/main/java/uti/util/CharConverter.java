package uti.util;

import java.io.UnsupportedEncodingException;

/**
 * A class to convert between ISO-8859-1 characters and ISO-8859-2 characters.
 */

public class CharConverter {
	/**
	 * Conversion takes the string's bytes in one charset and decodes them in the other, so each
	 * character is remapped by its byte value. Characters the source charset cannot encode become
	 * '?' first.
	 */
	private static final String ISO_8859_1 = "ISO-8859-1";
	private static final String ISO_8859_2 = "ISO-8859-2";
	public static final int INT_TO_RO = 1;
	public static final int RO_TO_INT = 2;

	/**
	 * Converts a string from ISO-8859-1 to ISO-8859-2 encoding.
	 * 
	 * @param toConvert
	 *                  - string to be converted
	 * @param type
	 *                  - conversion type: INT_TO_RO OR RO_TO_INT
	 * @return the original string if an error occurred, or the converted string
	 *         if succeeded if toConvert is null, an empty string is returned
	 *         (!= from null)
	 */
	public static String convertISO(String toConvert, int type) {
		// null gives "" and an unknown type returns the input unchanged. An unsupported charset
		// also returns the input unchanged.
		String converted;
		if ( toConvert == null )
			converted = "";
		else if ( type == INT_TO_RO ) {
			try {
				converted = new String( toConvert.getBytes( ISO_8859_1 ),
						ISO_8859_2 );
			}
			catch ( UnsupportedEncodingException e ) {
				e.printStackTrace( );
				converted = toConvert;
			}
		}
		else if ( type == RO_TO_INT ) {
			try {
				converted = new String( toConvert.getBytes( ISO_8859_2 ),
						ISO_8859_1 );
			}
			catch ( UnsupportedEncodingException e ) {
				e.printStackTrace( );
				converted = toConvert;
			}

		}
		else
			converted = toConvert;

		return converted;
	}

	/**
	 * Converts a string from ISO-8859-1 to ISO-8859-2 encoding.
	 * 
	 * @param toConvert -
	 *            ISO-8859-1 charset string to be converted to ISO-8859-2
	 *            charset
	 * @return converted string
	 */
	public static String convertISO(String toConvert) {
		return convertISO( toConvert, INT_TO_RO );
	}
	
	/**
	 * Convert ISO-8859-1 to ISO-8859-2 charset of an object - can be 
	 * input text or select.
	 * 
	 * @param toConvert String to be converted
	 * @return A ISO-8859-2 String representation of the toConvert object
	 */
	public static String convertISO( Object toConvert)
	{
		// Uses toString(), so any object is converted through its string form.
		if ( toConvert != null )
			return convertISO( toConvert.toString(), INT_TO_RO );
		
		return "";
	}
}
