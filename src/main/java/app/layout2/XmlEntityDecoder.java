/*
 * Replaces the five predefined XML entities and decimal or hexadecimal character references in a
 * string, and writes back any reference it cannot resolve as it was. decode scans in two states:
 * outside a reference it copies characters, and after '&' it collects characters in a buffer until
 * ';' ends the reference. Null and empty input are returned unchanged.
 */
package app.layout2;

import app.core.EntityTable;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;

final class XmlEntityDecoder {
	private static EntityTable ENTITIES;

	static {
		XmlEntityDecoder.ENTITIES = new EntityTable();
		XmlEntityDecoder.ENTITIES.put("quot", '\"');
		XmlEntityDecoder.ENTITIES.put("amp", '&');
		XmlEntityDecoder.ENTITIES.put("apos", '\'');
		XmlEntityDecoder.ENTITIES.put("lt", '<');
		XmlEntityDecoder.ENTITIES.put("gt", '>');
	}

	static String decode(String s) {
		if(s == null) {
			return null;
		}

		if(s.length() == 0) {
			return s;
		}

		StringBuilder result = new StringBuilder(s.length());
		StringBuilder entity = new StringBuilder(10);
		int state = 0;
		for(int index = 0; index < s.length(); ++index) {
			char ch = s.charAt(index);
			if(state == 0) {
				if(ch != '&') {
					result.append(s.charAt(index));
				}
				else {
					state = 1;
				}
			}
			else if(ch != '&') {
				if(ch != ';') {
					entity.append(s.charAt(index));
					// references longer than nine characters are written out unchanged
					if(entity.length() <= 9) {
						continue;
					}

					result.append('&');
					StringBuilders.appendObject(result, entity);
					entity.setLength(0);
				}
				else if(entity.length() == 0) {
					// An empty reference "&;" is written back as is.
					StringBuilders.appendIfNotNull(result, "&;");
				}
				else {
					decoded: {
						if(entity.charAt(0) == '#') {
							try {
								// Example: "&#65;" parses 65 and appends 'A', and "&#x41;" parses
								// the hex digits after x to the same character. "&#;" fails on
								// charAt(1), which is caught, so it is kept as written.
								result.append((char)(entity.charAt(1) != 'x' && entity.charAt(1) != 'X'
										? NumberFormatHelper.parseIntTrim(entity.substring(1, entity.length()))
										: NumberFormatHelper.parseHexValue(entity.substring(2, entity.length()))));
								break decoded;
							}
							catch(Exception e) {
								// an unparsable numeric reference is kept as written
							}

							result.append('&');
							StringBuilders.appendObject(result, entity);
							result.append(';');
						}
						else {
							char mapped = XmlEntityDecoder.ENTITIES.lookup(entity.toString());
							if(!EntityTable.isUnmapped(mapped)) {
								result.append(mapped);
							}
							else {
								result.append('&');
								StringBuilders.appendObject(result, entity);
								result.append(';');
							}
						}
					}

					entity.delete(0, entity.length());
				}

				state = 0;
			}
			else {
				// A second '&' inside a reference writes the pending text as literal and starts a
				// new reference, since state stays 1. Example: "a&b&lt;" becomes "a&b<".
				result.append('&');
				StringBuilders.appendObject(result, entity);
				entity.setLength(0);
			}
		}

		// Input that ends inside a reference writes the '&' and the collected text back, without a
		// ';'.
		if(state != 0) {
			result.append('&');
			StringBuilders.appendObject(result, entity);
		}

		return result.toString();
	}
}
