package app.layout2;

import app.core.BidirectionalMap;
import app.core.StringUtils2;

final class LanguageCodes
{
	private static BidirectionalMap languageTable;
	private static BidirectionalMap codeTable;

	static
	{
		languageTable = new BidirectionalMap();
		languageTable.put(0, 0);
		languageTable.put(1, 1041);
		languageTable.put(2, 2052);
		languageTable.put(3, 1042);
		languageTable.put(4, 1028);
		codeTable = new BidirectionalMap();
		codeTable.put(0, 6);
		codeTable.put(65530, 3);
		codeTable.put(65531, 4);
		codeTable.put(65532, 7);
		codeTable.put(65533, 2);
		codeTable.put(65534, 1);
		codeTable.put(65535, 5);
	}

	/**
	 * Only these sprm codes are accepted, and each maps to 0, 1 or 2. Any other code throws, with
	 * the value in the message.
	 */
	static int mapSprmCode(int sprmCode)
	{
		switch (sprmCode)
		{
			case 54793:
			case 54802:
			case 54896:
				return 0;
			case 54796:
			case 54898:
				return 2;
			case 54806:
			case 54897:
				return 1;
			default:
				throw new IllegalStateException(StringUtils2.format("Invalid SprmCode value {0}.", sprmCode));
		}
	}

	/**
	 * Reverse lookup in codeTable, with 0 passed as the second argument.
	 */
	static int lookupCode(int index)
	{
		return codeTable.reverseCombined(index, 0);
	}

	static int lookupValue(int key)
	{
		return codeTable.forwardValue(key);
	}

	/**
	 * Ids 17 and 18 are treated as 1041 and 1042 before the reverse lookup, so both forms give the
	 * same result. All other ids are looked up unchanged.
	 */
	static int mapLanguageId(int rawId)
	{
		int mapped = rawId;
		switch (rawId)
		{
			case 17:
				mapped = 1041;
				break;
			case 18:
				mapped = 1042;
				break;
			case 1041:
				mapped = 1041;
				break;
			case 1042:
				mapped = 1042;
				break;
		}
		return languageTable.reverseCombined(mapped, 0);
	}

	static int lookupLanguage(int langCode)
	{
		return languageTable.forwardCombined(langCode, 0);
	}

	/**
	 * Only types 0 and 2 are accepted: 0 stays 0 and 2 becomes 1. Anything else throws.
	 */
	static int mapSubdocType(int docType)
	{
		switch (docType)
		{
			case 2:
				return 1;
			case 0:
				return 0;
			default:
				throw new IllegalStateException("Unexpected subdocument type.");
		}
	}

	/**
	 * Takes the same inputs as mapSubdocType: 0 gives 5 and 2 gives 6. Anything else throws.
	 */
	static int mapTextBoxSubdoc(int docType)
	{
		switch (docType)
		{
			case 2:
				return 6;
			case 0:
				return 5;
			default:
				throw new IllegalStateException("Requested text box subdocument type for invalid current subdocument type.");
		}
	}

	/**
	 * The culture name of a language id, such as "en-US"; "" for an id that is not known.
	 */
	static String toCultureName(int languageId)
	{
		return LanguageIds.toName(languageId);
	}

	/** The culture name a language attribute writes for the id (see toCultureName). */
	static String toCode(int languageId)
	{
		return toCultureName(languageId);
	}

	/** The culture name written for the Latin-script language of a run. */
	static String toLatinCode(int languageId)
	{
		return toCultureName(languageId);
	}

	/** The culture name written for the east-Asian language of a run. */
	static String toEastAsiaCode(int languageId)
	{
		return toCultureName(languageId);
	}

	/** The older upper-case form of the culture name, such as "EN-US". */
	static String toAlternateCode(int languageId)
	{
		return toCultureName(languageId).toUpperCase(java.util.Locale.ROOT);
	}
}
