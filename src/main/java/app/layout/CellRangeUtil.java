/*
 * Splits a text's cells into consecutive styled segments and packs segment boundaries into a byte
 * array. mergeRanges rewrites a token list in place so the text from 0 to its length is covered by
 * adjacent segments, merging runs where tokens overlap. buildRangeBytes turns tokens that carry a
 * pending font into a map from start position to run index and encodes that map as 4-byte entries.
 * The two methods share no state.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.core.SparseArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class CellRangeUtil {
	CellRangeUtil() {
	}

	/**
	 * Each segment between two adjacent split points becomes one token. A token that matches the
	 * segment exactly is reused, and one that only partly covers it is copied into a new token.
	 * Further covering tokens have their runs merged into the first, and segments no token covers
	 * get defaultRun. Example: length 10 with tokens [2,5) and [4,8) gives points 0,2,4,5,8,10 and
	 * segments [0,2) default, [2,4) first, [4,5) first merged with second, [5,8) second, [8,10)
	 * default. With cellsLength 0 the list ends up empty.
	 */
	static void mergeRanges(ArrayList newRangesList, int cellsLength, TextRun defaultRun, boolean updateDefaultRun) {
		// split points: text start, text end and every range boundary inside the text
		ArrayList filterIndices = new ArrayList();
		ListUtil.add(filterIndices, 0);
		if (cellsLength != 0) {
			ListUtil.add(filterIndices, cellsLength);
		}
		for (int i = 0; i < newRangesList.size(); ++i) {
			Token t = (Token) newRangesList.get(i);
			if (!filterIndices.contains(t.getStart()) && t.getStart() < cellsLength) {
				ListUtil.add(filterIndices, t.getStart());
			}
			if (!filterIndices.contains(t.getStart() + t.getLength()) && t.getStart() + t.getLength() < cellsLength) {
				ListUtil.add(filterIndices, t.getStart() + t.getLength());
			}
		}
		// Segments are read from adjacent pairs, so the split points must be in ascending order.
		Collections.sort(filterIndices);
		int j;
		int k;
		ArrayList compactedRangesList = new ArrayList();
		HashMap runsOfNewRanges = new HashMap();
		for (j = 0; j < filterIndices.size() - 1; ++j) {
			k = ((Integer) filterIndices.get(j)).intValue();
			int end = ((Integer) filterIndices.get(j + 1)).intValue();
			if (end > k + cellsLength) {
				continue;
			}
			boolean isAdded = false;
			for (int i = 0; i < newRangesList.size(); ++i) {
				Token t = (Token) newRangesList.get(i);
				if (k < t.getStart() || end > t.getStart() + t.getLength()) {
					continue;
				}
				isAdded = true;
				// runsOfNewRanges maps a segment start to the token already emitted for it, so
				// later covering tokens merge into that token's run, which may be an input token's
				// own run.
				if (runsOfNewRanges.containsKey(k)) {
					Token nt = (Token) runsOfNewRanges.get(k);
					nt.getRun().merge(t.getRun());
					continue;
				}
				if (k == t.getStart() && end == t.getStart() + t.getLength()) {
					ListUtil.add(compactedRangesList, t);
					runsOfNewRanges.put(k, t);
					continue;
				}
				Token nt = new Token(k, end - k, t.owner);
				// A source token without a run leaves the new token's run as the Token constructor
				// set it.
				if (t.run != null) {
					nt.getRun().copyFrom(t.getRun(), null);
				}
				ListUtil.add(compactedRangesList, nt);
				runsOfNewRanges.put(k, nt);
			}
			if (isAdded) {
				continue;
			}
			Token nt = new Token(k, end - k, defaultRun.owner);
			nt.setRun(defaultRun);
			ListUtil.add(compactedRangesList, nt);
		}
		// Clearing and refilling keeps the caller's list object rather than replacing it.
		newRangesList.clear();
		ListUtil.addAll(newRangesList, compactedRangesList);
	}

	/**
	 * Only tokens with a pending font take part; each registers its font with the workbook and
	 * puts its run index at its start position. A token reaching the end of content drops all
	 * later boundaries. Otherwise the entries it covers are removed or shifted, and a boundary at
	 * its end carries either the overlapped entry's value or defaultStyleIndex. The loops treat
	 * the map's keys as ascending.
	 */
	static byte[] buildRangeBytes(int defaultStyleIndex, String content, Token[] ranges, Workbook2 workbook) {
		SparseArray colValue = new SparseArray();
		for (int i = 0; i < ranges.length; ++i) {
			Token t = ranges[i];
			if (t.getPendingFont() != null) {
				workbook.getFonts().add(t.getPendingFont());
				int ck;
				if (t.getStart() + t.getLength() >= content.length()) {
					colValue.put(t.getStart(), t.getRun().getIndex());
					ck = colValue.indexOfKey(t.getStart());
					while (colValue.size() - 1 > ck) {
						colValue.removeAt(colValue.size() - 1);
					}
					continue;
				}
				colValue.put(t.getStart(), t.getRun().getIndex());
				ck = colValue.indexOfKey(t.getStart());
				if (ck == colValue.size() - 1) {
					colValue.put(t.getStart() + t.getLength(), defaultStyleIndex);
					continue;
				}
				int j = ck;
				while (true) {
					++j;
					if (j >= colValue.size()) {
						break;
					}
					int start = ((Integer) colValue.keyAt(j)).intValue();
					// A key past the token's end gets a default-style boundary at that end; a key
					// equal to it already marks where the next style starts.
					if (start >= t.getStart() + t.getLength()) {
						if (start > t.getStart() + t.getLength()) {
							colValue.put(t.getStart() + t.getLength(), defaultStyleIndex);
							continue;
						}
						break;
					}
					// The last entry is taken to run to the end of content.
					int end = j + 1 < colValue.size() ? ((Integer) colValue.keyAt(j + 1)).intValue() : content.length();
					if (end <= t.getStart() + t.getLength()) {
						colValue.removeAt(j);
						--j;
						continue;
					}
					// An entry straddling the token's end keeps its value but now starts where the
					// token ends.
					int oldValue = ((Integer) colValue.valueAt(j)).intValue();
					colValue.removeAt(j);
					colValue.put(t.getStart() + t.getLength(), oldValue);
					break;
				}
			}
		}
		// The value -10 makes the first entry differ from the previous one, so it is written
		// unless its own value is -10. Example: entries 0→5, 3→5, 6→0 on text longer than 6 write
		// only 0→5 and 6→0, giving 8 bytes.
		int startRange = -10;
		int totalRanges = colValue.size();
		byte[] rangeArray = new byte[totalRanges * 4];
		int arrayCount = 0;
		// an entry is written only when its value differs from the previous one
		for (int j = 0; j < colValue.size(); ++j) {
			int start = ((Integer) colValue.keyAt(j)).intValue();
			int value = ((Integer) colValue.valueAt(j)).intValue();
			if (value != startRange || start == content.length()) {
				System.arraycopy(ByteEncoder.toBytes(start), 0, rangeArray, arrayCount, 2);
				System.arraycopy(ByteEncoder.toBytes(value), 0, rangeArray, arrayCount + 2, 2);
				arrayCount += 4;
				startRange = value;
			}
		}
		// Skipped entries leave the buffer longer than needed, so it is trimmed to the written
		// part.
		if (arrayCount != rangeArray.length) {
			byte[] out = new byte[arrayCount];
			System.arraycopy(rangeArray, 0, out, 0, arrayCount);
			return out;
		}
		return rangeArray;
	}
}
