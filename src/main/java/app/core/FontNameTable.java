/*
 * Reads a format-0 name table and keeps five chosen strings plus two lists of names. parse reads
 * the header at the reader's current position, reads count records through NameRecord.read and
 * files them by name id: 1 family, 2 subfamily, 4 full name, 5 version, 6 PostScript name. For
 * each list pickName takes one string, trying platform 3, then 1, then 0, through chooseName and
 * selectName. pickNames keeps every string of the first platform that has any. A missing family,
 * subfamily or full name makes parse throw.
 */
package app.core;

import java.util.ArrayList;

final class FontNameTable {
	private String fullname;
	private String subfamily;
	private String family;
	private String postScriptName;
	private String version;
	/**
	 * Every full-name string of the first platform among 3, 1 and 0 that has any; empty when there
	 * are none.
	 */
	private ArrayList<String> fullnames;
	private ArrayList<String> familyNames;

	/**
	 * Keeps, in input order, the records whose platform and encoding ids pass isAllowedPlatform.
	 */
	private static ArrayList<NameRecord> filterByPlatform(final ArrayList<NameRecord> records) {
		final ArrayList<NameRecord> result = new ArrayList<>();
		for (NameRecord r : records) {
			if (isAllowedPlatform(
                    r.getPlatformId(), r.getEncodingId())
            ) {
                Lists.addAndGetIndex(result, r);
            }
		}
		return result;
	}

	// Platform ids are tried in the order 3, 1, 0.
	private static String pickName(final ArrayList<NameRecord> entries) {
		String name = chooseName(entries, 3);
		if (name == null) {
		    name = chooseName(entries, 1);
		}
		if (name == null) {
			name = chooseName(entries, 0);
		}
		return name;
	}

	/**
	 * Unlike pickName it applies no encoding filter and no language preference: it returns every
	 * string of the first platform, in the order 3, 1, 0, that has at least one, or an empty list.
	 */
	private static ArrayList<String> pickNames(final ArrayList<NameRecord> entries) {
		ArrayList<String> result = collectNames(entries, 3);
		if(result.size() == 0) {
			result = collectNames(entries, 1);
		}
		if(result.size() == 0) {
			result = collectNames(entries, 0);
		}
		return result;
	}

	/**
	 * Returns the string of the first record whose language id equals id, or null when none does.
	 */
	private static String findNameById(final ArrayList<NameRecord> items, final int id) {
		for (NameRecord item : items) {
			if(item.getLanguageId() == id) {
				return item.getString();
			}
		}
		return null;
	}

	/**
	 * Platform 3 prefers language id 1033 and platform 1 language id 0; any other platform, or no
	 * match, falls back to the first record. Empty input gives null.
	 */
	private static String selectName(final ArrayList<NameRecord> items, final int platformId) {
		if(items.size() == 0) {
			return null;
		}

		String result  = null;
		if(platformId == 3) {
			result = findNameById(items, 1033);
		} else if (platformId == 1){
			result = findNameById(items, 0);
		}
        if(result == null) {
			result = items.get(0).getString();
		}
		return result;
	}

	/**
	 * Only the platform test decides whether a name exists. The pick is made from that platform's
	 * records left after filtering, or from all of that platform's records when filtering leaves nothing.
	 */
	private static String chooseName(final ArrayList<NameRecord> items, final int platformId) {
		if(collectNames(items, platformId).size() == 0) {
			return null;
		}

		final ArrayList<NameRecord> platformItems = new ArrayList<>();
		for (NameRecord item : items) {
			if(item.getPlatformId() == platformId) {
				Lists.addAndGetIndex(platformItems, item);
			}
		}
		// Example: platform-3 records with encodings 3 and 1 leave only the encoding-1 record. If
		// both had encoding 3, filtering would leave nothing and every platform-3 record would be
		// used.
		ArrayList<NameRecord> filtered = filterByPlatform(platformItems);
        if (filtered.size() == 0) {
            filtered = platformItems;
		}

		return selectName(filtered, platformId);
	}

	private static ArrayList<String> collectNames(final ArrayList<NameRecord> items, final int platformId) {
		final ArrayList<String> results = new ArrayList<String>();
		for (NameRecord item : items) {
			if(item.getPlatformId() == platformId) {
				Lists.addAndGetIndex(results, item.getString());
			}
		}
		return results;
	}

	// Rejects only records with platform id 3 and encoding id 3.
	private static boolean isAllowedPlatform(final int platformId, final int encodingId) {
        return (platformId != 3) || (encodingId != 3);
	}

	public static FontNameTable parse(final DataReader2 reader) {
		final FontNameTable result = new FontNameTable();

		// The position before the header, passed with the string-data offset to each
		// NameRecord.read.
		final var dataBase = reader.getInput().getPosition();
        // Header
		var format = reader.readShort();
        if (format != 0) {
            throw new IllegalStateException("Unsupported Name table format.");
        }
		var count = reader.readShort();
		var dataOffset = reader.readShort();
		var familyEntries = new ArrayList<NameRecord>();
		var subfamilyEntries = new ArrayList<NameRecord>();
		var fullnameEntries = new ArrayList<NameRecord>();
		var postScriptEntries = new ArrayList<NameRecord>();
		var versionEntries = new ArrayList<NameRecord>();

        // count is masked to an unsigned 16-bit value, so a raw 0xFFFF means 65535 records rather
        // than none; dataOffset is masked the same way.
        for (int n = 0; n < (count & 0xFFFF); n++) {
			var r = NameRecord.read(reader, dataBase, dataOffset & 0xFFFF);
			// Records read as null are skipped, and name ids other than 1, 2, 4, 5 and 6 are
			// ignored.
			if(r != null) {
                int nameId = r.getNameId();
                switch (nameId) {
                    case 1: {
                        Lists.addAndGetIndex(familyEntries, r);
                    }
                    break;
                    case 4: {
                        Lists.addAndGetIndex(fullnameEntries, r);
                    }
                    break;
                    case 6: {
                        Lists.addAndGetIndex(postScriptEntries, r);
                    }
                    break;
                    case 2: {
                        Lists.addAndGetIndex(subfamilyEntries, r);
                    }
                    break;
                    case 5: {
                        Lists.addAndGetIndex(versionEntries, r);
                    }
                    default: {}
                }
			}
		}

		// Version and PostScript name may stay null; only the three names checked below are
		// required.
		result.family = pickName(familyEntries);
		result.subfamily = pickName(subfamilyEntries);
		result.fullname = pickName(fullnameEntries);
		result.postScriptName = pickName(postScriptEntries);
		result.version = pickName(versionEntries);
		result.familyNames = pickNames(familyEntries);
		result.fullnames = pickNames(fullnameEntries);

		if (result.family == null || result.subfamily == null || result.fullname == null) {
			throw new IllegalStateException("Font do not have required names.");
		}

		return result;
	}

	public final String getFullname() {
		return fullname;
	}

	public final String getFamilyName() {
		return family;
	}

	public final String getVersion() {
		return version;
	}

	public final ArrayList<String> getFullnames() {
		return fullnames;
	}

	public final ArrayList<String> getFamilyNames() {
		return familyNames;
	}

	public final String getPostScriptName() {
		return postScriptName;
	}

	public final String getSubfamilyName() {
        return subfamily;
    }
}
