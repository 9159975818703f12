package SelmeVel.util;

public class Properties {

	/**
	 * Looks up "name: value" in CR LF text and returns null if the name is absent.
	 */
	public static String getProperty(String inputstring, String propname) {
		if(propname.length() > inputstring.length())
			return null;
		int i = inputstring.indexOf(propname + ":");
		if(i == -1) {
			return null;
		} else {
			// The +2 skips the colon and the single space after it.
			i += propname.length() + 2;
			// A value not followed by a CR runs to the end of the text.
			int firstnewline = inputstring.indexOf(13, i);
			if(firstnewline == -1)
				firstnewline = inputstring.length();
			// The +3 skips the CR, the LF and the leading space of a continuation line.
			int lineStart = firstnewline + 3;
			String value = inputstring.substring(i, firstnewline);

			// Lines that follow and start with a space continue the value
			while(firstnewline + 2 < inputstring.length() 
					&& inputstring.charAt(firstnewline + 2) == ' ') {
				firstnewline = inputstring.indexOf(13, firstnewline + 2);
				if(firstnewline == -1)
					firstnewline = inputstring.length();
				String line = inputstring.substring(lineStart, firstnewline);
				value += "\n" + line;
				lineStart = firstnewline + 3;
			}
			
			return value;
		}
    }
}
