/*
 * Stores a set of grid cells (row, column) in two forms: single points grouped into per-column
 * runs of sorted rows, and rectangles ("extras") kept in firstRow order. A single cell is added as
 * a run point unless an extra already covers it. It is instead folded into an extra when it
 * completes five consecutive rows in one column, or when the same row is already held in at least
 * four adjacent columns around it. A larger range first deletes the run points it covers and is
 * then inserted into the extras, where extras it covers are replaced and aligned touching ones are
 * merged. Lookups search both stores and use the extras' order to stop early.
 */
package app.layout;

import java.util.Arrays;

import app.text.codec.ArrayUtils;

class RangeSet {

	/**
	 * Number of live runs at the front of runKeys and runValues; later slots may keep old arrays,
	 * and addRange reuses the one in slot 0.
	 */
	private int runCount;
	/**
	 * Column of each run in ascending order, searched with binarySearch over [0, runCount);
	 * columns are narrowed to short here and in every lookup.
	 */
	private short[] runKeys;
	/**
	 * Rows of each run: element 0 is the count n and elements 1..n hold the rows in ascending
	 * order, with spare capacity after them.
	 */
	private int[][] runValues;

	private int extraCount;
	/**
	 * Live extras are in [0, extraCount) in non-decreasing firstRow order, so a scan for a row can
	 * stop at the first extra starting past it.
	 */
	private CellRange[] extras;

	// drops the values at [trimStart, trimEnd) from a run, the whole run if nothing is left
	private void trimRun(int runIndex, int trimStart, int trimEnd) {
		int[] values = runValues[runIndex];
		int size = values[0];
		// trimEnd past the last row cuts the tail: from index 1 the run is emptied and removed by
		// shifting later runs down, otherwise only the count shrinks.
		if (trimEnd > size) {
			if (trimStart == 1) {
				if (--runCount > runIndex) {
					System.arraycopy(runKeys, runIndex + 1, runKeys, runIndex,
							runCount - runIndex);
					System.arraycopy(runValues, runIndex + 1, runValues, runIndex,
							runCount - runIndex);
				}
			} else {
				values[0] = trimStart - 1;
			}
		} else {
			// Moves values[trimEnd..size] down to trimStart; e.g. size 6, trimStart 2, trimEnd 4
			// copies indices 4..6 to 2..4 and sets the count to 4.
			size -= trimEnd;
			System.arraycopy(values, trimEnd, values, trimStart, size + 1);
			values[0] = size + trimStart;
		}
	}

	/**
	 * Walks left while each run's column is one less than the last and holds value, pushing the
	 * index of value in each run, nearest column first; it stops at the first gap or miss.
	 */
	private void collectBackward(int runIndex, short expectedKey, int value,
			IntStack collection) {
		while (runIndex > -1 && runKeys[runIndex] == expectedKey) {
			int[] points = runValues[runIndex];
			int valueIndex =
					Arrays.binarySearch(points, 1, points[0] + 1, value);
			if (valueIndex < 0) {
				break;
			}
			collection.push(valueIndex);
			expectedKey--;
			runIndex--;
		}
	}

	/**
	 * Shifts later extras down over extraIndex and nulls the freed last slot.
	 */
	private void removeExtra(int extraIndex) {
		if (--extraCount > extraIndex) {
			System.arraycopy(extras, extraIndex + 1, extras, extraIndex,
					extraCount - extraIndex);
		}
		extras[extraCount] = null;
	}

	/**
	 * Same walk to the right; entries go on the stack after those pushed by collectBackward.
	 */
	private void collectForward(int runIndex, short expectedKey, int value,
			IntStack collection) {
		while (runIndex < runCount && runKeys[runIndex] == expectedKey) {
			int[] points = runValues[runIndex];
			int valueIndex =
					Arrays.binarySearch(points, 1, points[0] + 1, value);
			if (valueIndex < 0) {
				break;
			}
			collection.push(valueIndex);
			expectedKey++;
			runIndex++;
		}
	}

	/**
	 * Deletes every run point inside range and drops runs left empty; kept runs only move down, so
	 * keys stay sorted.
	 */
	private void subtractRuns(CellRange range) {
		// Called only with runCount > 0, so the last key is valid; disjoint column spans need no
		// work.
		if (runKeys[0] > range.lastColumn ||
				runKeys[runCount - 1] < range.firstColumn) {
			return;
		}
		int runIndex = Arrays.binarySearch(runKeys, 0, 0 + runCount,
				(short) range.firstColumn);

		// A single-column range can only hit the run whose key equals that column.
		if (range.isSingleColumn()) {
			if (runIndex < 0) {
				return;
			}
			int[] values = runValues[runIndex];
			int size = values[0];
			if (size == 1) {
				if (range.containsRow(values[1])) {
					runCount--;
					System.arraycopy(runKeys, runIndex + 1, runKeys, runIndex,
							runCount - runIndex);
					System.arraycopy(runValues, runIndex + 1, runValues,
							runIndex, runCount - runIndex);
				}
				return;
			} else if (values[1] > range.lastRow ||
					values[size] < range.firstRow) {
				return;
			}
			// trimStart becomes the first index with a row >= firstRow, and trimEnd one past the
			// last index with a row <= lastRow; both search bounds reduce to values[0] + 1.
			int trimStart, trimEnd;
			if ((trimStart = Arrays.binarySearch(values, 1, 1 + values[0],
					range.firstRow)) < 0) {
				trimStart = -trimStart - 1;
				trimEnd = Arrays.binarySearch(values, trimStart,
						values[0] - trimStart + 1 + trimStart,
						range.lastRow);
			} else {
				int sp = trimStart + 1;
				trimEnd = Arrays.binarySearch(values, sp,
						values[0] - trimStart + sp,
						range.lastRow);
			}
			// E.g. rows 2,4,6,8 and range rows 3..6: trimStart is insertion point 2, 6 is found at
			// index 3 so trimEnd is 4, and rows 4 and 6 are removed, leaving 2,8.
			trimRun(runIndex, trimStart, trimEnd < 0 ? -trimEnd - 1 : trimEnd + 1);
			return;
		}

		// Start at the first run whose column is >= firstColumn.
		if (runIndex < 0) {
			runIndex = -runIndex - 1;
		}

		// first slot freed by a dropped run; later runs are moved down to it
		int transRow = -1;
		// A single-row range covers only that exact row in a run, so one point is removed instead
		// of trimming.
		boolean removal = range.isSingleRow();
		int[] values;
		int size, trimStart, trimEnd;
		for (; runIndex < runCount; runIndex++) {
			if (runKeys[runIndex] > range.lastColumn) {
				break;
			}
			values = runValues[runIndex];
			size = values[0];
			// A run is dropped, by continuing without being copied, when all its rows lie in the
			// row span; runs crossing the span lose the covered rows, and others are kept
			// unchanged.
			if (size == 1) {
				if (range.containsRow(values[1])) {
					if (transRow < 0) {
						transRow = runIndex;
					}
					continue;
				}
			} else if (values[1] >= range.firstRow &&
					values[size] <= range.lastRow) {
				if (transRow < 0) {
					transRow = runIndex;
				}
				continue;
			} else if (values[1] <= range.lastRow &&
					values[size] >= range.firstRow) {
				trimStart = Arrays.binarySearch(values, 1, 1 + size,
						range.firstRow);
				if (removal) {
					if (trimStart > -1) {
						removeFromRun(runIndex, trimStart);
					}
				} else {
					if (trimStart < 0) {
						trimStart = -trimStart - 1;
						trimEnd = Arrays.binarySearch(values, trimStart,
								values[0] - trimStart + 1 + trimStart,
								range.lastRow);
					} else {
						int sp = trimStart + 1;
						trimEnd = Arrays.binarySearch(values, sp,
								values[0] - trimStart + sp,
								range.lastRow);
					}
					if (trimEnd < 0) {
						trimEnd = -trimEnd - 1;
					} else {
						trimEnd++;
					}
					// This never empties the run: that needs trimStart 1 and trimEnd past the end,
					// meaning the run lies inside the span, which the branch above already
					// dropped.
					trimRun(runIndex, trimStart, trimEnd);
				}
			}
			// Once a run has been dropped, each kept run moves down to the next free slot so live
			// runs stay contiguous and ordered.
			if (transRow > -1) {
				runKeys[transRow] = runKeys[runIndex];
				runValues[transRow] = values;
				transRow++;
			}
		}

		// Runs after the loop have columns past lastColumn and move down as one block; e.g. keys
		// 1..5 with columns 2 and 3 dropped: the loop breaks at index 3 with transRow 1, two runs
		// move to 1 and 2, and runCount becomes 3.
		if (transRow > -1) {
			if (runIndex < runCount) {
				runCount -= runIndex;
				System.arraycopy(runKeys, runIndex, runKeys, transRow,
						runCount);
				System.arraycopy(runValues, runIndex, runValues, transRow,
						runCount);
				runIndex = transRow + runCount;
			} else {
				runIndex = transRow;
			}
			runCount = runIndex;
		}

	}

	/**
	 * Removes the row at 1-based position key by shifting later rows down; every caller here
	 * passes a run holding at least two rows, so the run never becomes empty.
	 */
	private void removeFromRun(int runIndex, int key) {
		int[] values = runValues[runIndex];
		if (key < values[0]) {
			System.arraycopy(values, key + 1, values, key, values[0] - key);
		}
		values[0]--;
	}

	/**
	 * Inserts range into extras in minRow order. Returns false when an existing extra already
	 * covers range. Extras that range covers are replaced: the first takes range in its slot, or
	 * range goes before an earlier kept extra with a higher minRow, and later ones are compacted
	 * away. A neighbour with equal rows directly beside it, or equal
	 * columns directly above or below, is merged in, so merges can chain.
	 */
	private boolean insertExtra(CellRange range) {
		// First extra; the array is created lazily with four slots.
		if (extraCount < 1) {
			if (extras == null) {
				extras = new CellRange[4];
			}
			extras[0] = range;
			extraCount = 1;
			return true;
		}
		// pending: range not yet placed; compactAt: slot that kept extras move to once a covered
		// one was freed; insertAt: first index whose firstRow exceeds range.firstRow, where range
		// must go to keep the order.
		boolean pending = true;
		int compactAt = -1;
		int insertAt = -1;

		for (int n = 0; n < extraCount; n++) {
			CellRange neighbour = extras[n];
			// break keep leaves the neighbour, falling out of keep means range covers it, and
			// break merge means range grew into it and the scan restarts.
			merge: {
				keep: {
					if (neighbour.firstRow == range.firstRow) {
						if (neighbour.firstColumn == range.firstColumn) {
							if (neighbour.lastRow == range.lastRow) {
								if (neighbour.lastColumn >= range.lastColumn) {
									return false;
								}
							} else if (neighbour.lastRow > range.lastRow) {
								if (neighbour.lastColumn >= range.lastColumn) {
									return false;
								}
								break keep;
							} else if (neighbour.lastColumn > range.lastColumn) {
								break keep;
							}
						} else if (neighbour.firstColumn > range.firstColumn) {
							if (neighbour.lastRow == range.lastRow) {
								if (neighbour.lastColumn > range.lastColumn) {
									// E.g. range columns 2..4 with neighbour columns 5..8 on the
									// same rows merge to 2..8; a neighbour starting at column 6
									// leaves a gap and is kept.
									if (neighbour.firstColumn > range.lastColumn + 1) {
										break keep;
									}
									if (compactAt < 0) {
										removeExtra(n);
									} else {
										removeExtraRange(compactAt, n + 1);
									}
									range = CellRange.of(range.firstRow, range.firstColumn,
											range.lastRow, neighbour.lastColumn);
									break merge;
								}
							} else if (neighbour.lastRow > range.lastRow ||
									neighbour.lastColumn > range.lastColumn) {
								break keep;
							}
						} else {
							if (neighbour.lastRow != range.lastRow) {
								if (neighbour.lastRow > range.lastRow &&
										neighbour.lastColumn >= range.lastColumn) {
									return false;
								}
								break keep;
							}
							if (neighbour.lastColumn >= range.lastColumn) {
								return false;
							}
							// A gap of at least one column to the left keeps the neighbour
							// separate.
							if (neighbour.lastColumn < range.firstColumn - 1) {
								break keep;
							}
							if (compactAt < 0) {
								removeExtra(n);
							} else {
								removeExtraRange(compactAt, n + 1);
							}
							range = CellRange.of(range.firstRow, neighbour.firstColumn,
									range.lastRow, range.lastColumn);
							break merge;
						}
					} else if (neighbour.firstRow > range.firstRow) {
						// This is the earliest extra starting on a later row, so range goes here
						// unless a covered slot is met first.
						if (pending && insertAt < 0) {
							insertAt = n;
						}
						if (neighbour.lastRow > range.lastRow) {
							// E.g. range rows 1..3 and neighbour rows 4..9 with equal columns
							// merge to rows 1..9; a neighbour from row 5 leaves a gap and is kept.
							if (neighbour.firstRow > range.lastRow + 1 ||
									neighbour.firstColumn != range.firstColumn ||
									neighbour.lastColumn != range.lastColumn) {
								break keep;
							}
							if (compactAt < 0) {
								removeExtra(n);
							} else {
								removeExtraRange(compactAt, n + 1);
							}
							range = CellRange.of(range.firstRow, range.firstColumn,
									neighbour.lastRow, range.lastColumn);
							break merge;
						}
						if (neighbour.firstColumn < range.firstColumn ||
								neighbour.lastColumn > range.lastColumn) {
							break keep;
						}
					} else {
						// The neighbour starts on an earlier row: it either covers range, is kept,
						// or touches it from above with equal columns and merges.
						if (neighbour.lastRow >= range.lastRow) {
							if (neighbour.firstColumn <= range.firstColumn &&
									neighbour.lastColumn >= range.lastColumn) {
								return false;
							}
							break keep;
						}
						if (neighbour.lastRow < range.firstRow - 1 ||
								neighbour.firstColumn != range.firstColumn ||
								neighbour.lastColumn != range.lastColumn) {
							break keep;
						}
						if (compactAt < 0) {
							removeExtra(n);
						} else {
							removeExtraRange(compactAt, n + 1);
						}
						range = CellRange.of(neighbour.firstRow, range.firstColumn,
								range.lastRow, range.lastColumn);
						break merge;
					}
					// the range covers the neighbour
					if (pending) {
						if (insertAt > -1) {
							System.arraycopy(extras, insertAt, extras, insertAt + 1,
									n - insertAt);
							extras[insertAt] = range;
						} else {
							extras[n] = range;
						}
						pending = false;
					} else if (compactAt < 0) {
						compactAt = n;
					}
					continue;
				}
				// After a slot has been freed, each kept neighbour slides down to compactAt.
				if (compactAt > -1) {
					extras[compactAt++] = neighbour;
				}
				continue;
			}
			// restart the scan with the merged range
			n = -1;
			pending = true;
			compactAt = -1;
			insertAt = -1;
		}
		// Not placed: append when no extra starts on a later row, else insert at insertAt,
		// doubling the array when full.
		if (pending) {
			if (insertAt < 0) {
				if (extraCount == extras.length) {
					CellRange[] copy = new CellRange[extras.length << 1];
					System.arraycopy(extras, 0, copy, 0, extraCount);
					extras = copy;
				}
				extras[extraCount++] = range;
			} else {
				if (extraCount == extras.length) {
					CellRange[] copy = new CellRange[extras.length << 1];
					System.arraycopy(extras, 0, copy, 0, insertAt);
					System.arraycopy(extras, insertAt, copy, insertAt + 1,
							extraCount - insertAt);
					extras = copy;
				} else {
					System.arraycopy(extras, insertAt, extras, insertAt + 1,
							extraCount - insertAt);
				}
				extraCount++;
				extras[insertAt] = range;
			}
		} else if (compactAt > -1) {
			// Range took a covered slot; entries from compactAt on are leftovers of covered or
			// moved extras.
			extraCount = compactAt;
		}
		return true;
	}

	/**
	 * Removes extras in [firstN, lastN) by moving the tail down; e.g. count 6, firstN 1, lastN 3:
	 * three extras move to 1..3, the count becomes 4, and indices 4 up to 6 are cleared.
	 */
	private void removeExtraRange(int firstN, int lastN) {
		if ((extraCount -= lastN) > 0) {
			System.arraycopy(extras, lastN, extras, firstN, extraCount);
		}
		extraCount += firstN;
		ArrayUtils.fillObjects(extras, extraCount, lastN + extraCount - firstN,
				null);
	}

	public boolean isEmpty() {
		return runCount == 0 && extraCount == 0;
	}

	/**
	 * Reports whether any stored cell lies on row value: every run is searched, then extras until
	 * one starts past value.
	 */
	public boolean containsValue(int value) {
		if (runCount > 0) {
			int[] values;
			for (int i = 0; i < runCount; i++) {
				values = runValues[i];
				if (Arrays.binarySearch(values, 1, 1 + values[0], value) > -1) {
					return true;
				}
			}
		}
		if (extraCount > 0) {
			CellRange e;
			for (int i = 0; i < extraCount; i++) {
				e = extras[i];
				if (e.firstRow > value) {
					return false;
				}
				if (e.lastRow >= value) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The run for col is found by binary search on keys; extras are checked in firstRow order
	 * until one starts past row.
	 */
	public boolean containsPoint(int row, int col) {
		if (runCount > 0) {
			int runIndex = Arrays.binarySearch(runKeys, 0, 0 + runCount,
					(short) col);
			if (runIndex > -1) {
				int[] values = runValues[runIndex];
				if (Arrays.binarySearch(values, 1, 1 + values[0], row) > -1) {
					return true;
				}
			}
		}
		if (extraCount > 0) {
			CellRange e;
			for (int i = 0; i < extraCount; i++) {
				e = extras[i];
				if (e.firstRow > row) {
					return false;
				}
				if (e.lastRow >= row && e.firstColumn <= col && e.lastColumn >= col) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A single cell goes through addRange so it can join runs or become part of a line; a larger
	 * range first clears the run points it covers. False means the cell or range was already
	 * covered.
	 */
	public boolean add(CellRange range) {
		if (range.isSingleCell()) {
			return addRange(range.firstRow, range.firstColumn);
		}
		if (runCount > 0) {
			subtractRuns(range);
		}
		return insertExtra(range);
	}

	/**
	 * Runs give the column extremes from the first and last keys, and row extremes from each run's
	 * first and last row; extras[0] has the lowest firstRow because of the ordering.
	 */
	public CellRange bounds() {
		if (runCount < 1 && extraCount < 1) {
			return CellRange.EMPTY;
		}
		int minRow = Integer.MAX_VALUE;
		int minCol = Integer.MAX_VALUE;
		int maxRow = 0;
		int maxCol = 0;
		if (runCount > 0) {
			minCol = runKeys[0];
			maxCol = runKeys[runCount - 1];
			for (int i = 0; i < runCount; i++) {
				if (runValues[i][1] < minRow) {
					minRow = runValues[i][1];
				}

				if (runValues[i][runValues[i][0]] > maxRow) {
					maxRow = runValues[i][runValues[i][0]];
				}
			}
		}
		if (extraCount > 0) {
			CellRange extra;
			if (extras[0].firstRow < minRow) {
				minRow = extras[0].firstRow;
			}
			for (int i = 0; i < extraCount; i++) {
				extra = extras[i];
				if (extra.lastRow > maxRow) {
					maxRow = extra.lastRow;
				}
				if (extra.firstColumn < minCol) {
					minCol = extra.firstColumn;
				}
				if (extra.lastColumn > maxCol) {
					maxCol = extra.lastColumn;
				}
			}
		}
		return CellRange.of(minRow, minCol, maxRow, maxCol);
	}

	/**
	 * Returns false when the cell is already stored. Besides storing the cell as a run point, this
	 * may turn a line of points into one extra: at least five consecutive rows in a column, or the
	 * row held in at least four adjacent columns around col.
	 */
	public boolean addRange(int row, int col) {
		if (runCount < 1) {
			// No runs yet: a single-column extra in col ending on row-1 or starting on row+1 can
			// be extended instead; firstN stays true until such a match is found.
			if (extraCount > 0) {
				CellRange neighbour, match;
				match = CellRange.EMPTY;
				boolean firstN = true;
				for (int i = 0; i < extraCount; i++) {
					neighbour = extras[i];
					if (neighbour.firstRow > row) {
						// Extras starting past row end the scan, except the first one starting at
						// row+1, which may be the neighbour to extend.
						if (firstN && neighbour.firstRow == row + 1) {
							if (neighbour.isSingleColumn() &&
									neighbour.firstColumn == col) {
								match = CellRange.of(row, col, neighbour.lastRow,
										col);
								firstN = false;
								continue;
							}
						}
						break;
					}
					if (neighbour.lastRow >= row && neighbour.firstColumn <= col &&
							neighbour.lastColumn >= col) {
						return false;
					}
					if (firstN && neighbour.lastRow == row - 1) {
						if (neighbour.isSingleColumn() &&
								neighbour.firstColumn == col) {
							match = CellRange.of(neighbour.firstRow, col, row, col);
							firstN = false;
						}
					}
				}
				if (!firstN) {
					// The extended range covers the old neighbour, so insertExtra puts it in that
					// neighbour's slot.
					return insertExtra(match);
				}
			}
			// The first run's arrays are made lazily, and a value array left in slot 0 is reused.
			if (runKeys == null) {
				runKeys = new short[4];
				runValues = new int[runKeys.length][];
			}
			runCount = 1;
			runKeys[0] = (short) col;
			int[] values = runValues[0];
			if (values == null) {
				values = new int[4];
				runValues[0] = values;
			}
			values[0] = 1;
			values[1] = row;
			return true;
		}
		int[] values;
		int runIndex = Arrays.binarySearch(runKeys, 0, 0 + runCount,
				(short) col);
		if (runIndex > -1) {
			values = runValues[runIndex];
			int size = values[0];
			int valueIndex = Arrays.binarySearch(values, 1, 1 + size, row);
			if (valueIndex > -1) {
				return false;
			}
			valueIndex = -valueIndex - 1;
			// consecutive rows right below the new one start at prevRun
			int prevRun = valueIndex;
			int expected = row - 1;
			for (int i = valueIndex - 1; i > 0 && values[i] == expected; i--) {
				prevRun = i;
				expected--;
			}
			// consecutive rows right above the new one end before nextRun
			int nextRun = valueIndex;
			if (valueIndex <= size && values[valueIndex] == row + 1) {
				expected = row + 1;
				for (nextRun = valueIndex + 1; nextRun <= size; nextRun++) {
					expected++;
					if (values[nextRun] != expected) {
						break;
					}
				}
			}
			// The existing rows touching the new one number nextRun - prevRun; e.g. rows 1,2,3,5
			// plus new row 4 gives valueIndex 4, prevRun 1, nextRun 5, so rows 1..5 become an
			// extra and trimRun drops the whole run.
			if (nextRun - prevRun >= 4) {
				int minRow = prevRun != valueIndex ? values[prevRun] : row;
				int maxRow = nextRun != valueIndex ? values[nextRun - 1] : row;
				trimRun(runIndex, prevRun, nextRun);
				return insertExtra(CellRange.of(minRow, col, maxRow, col));
			}
			// runMatch gets the row's index in each adjacent run holding it, left columns nearest
			// first and then right columns; runMatchLength counts the left ones.
			if (this.runCount >= 5) {
				int runMatchLength = 0;
				IntStack runMatch = null;
				if (runIndex > 0 && runKeys[runIndex - 1] == (short) (col - 1)) {
					runMatch = new IntStack(4);
					collectBackward(runIndex - 1, (short) (col - 1), row,
							runMatch);
					runMatchLength = runMatch.size();
				}
				if (runIndex < runCount - 1 &&
						runKeys[runIndex + 1] == (short) (col + 1)) {
					if (runMatch == null) {
						runMatch = new IntStack(4);
					}
					collectForward(runIndex + 1, (short) (col + 1), row,
							runMatch);
				}
				if (runMatch != null && runMatch.size() >= 4) {
					// E.g. the row held in columns 3,4 and 6,7 with new col 5: runMatchLength 2,
					// size 4, and the match spans columns 3..7.
					CellRange match = CellRange.of(row, col - runMatchLength, row,
							col + runMatch.size() - runMatchLength);
					int emptyValues = -1;
					int lastRun = runIndex;
					// The row is removed from each left run; runs holding only that row are
					// dropped, and later runs slide down to emptyValues, the first freed slot.
					if (runMatchLength > 0) {
						for (lastRun = runIndex - runMatchLength;
								lastRun < runIndex; lastRun++) {
							if (runValues[lastRun][0] == 1) {
								if (emptyValues < 0) {
									emptyValues = lastRun;
								}
								continue;
							}
							// For column col - k, where k = runIndex - lastRun, the entry sits at
							// stack index k - 1.
							removeFromRun(lastRun,
									runMatch.get(runIndex - lastRun - 1));
							if (emptyValues > -1) {
								runKeys[emptyValues] = runKeys[lastRun];
								runValues[emptyValues] = runValues[lastRun];
								emptyValues++;
							}
						}
						// The loop ends with lastRun at runIndex, whose run lacks row and is kept,
						// so it slides down as well.
						if (emptyValues > -1) {
							runKeys[emptyValues] = runKeys[lastRun];
							runValues[emptyValues] = runValues[lastRun];
							emptyValues++;
						}
					}
					// Right-hand runs use entries from runMatchLength on, one per column.
					if (runMatchLength < runMatch.size()) {
						lastRun = runMatch.size() + runIndex - runMatchLength;
						for (int i = runIndex + 1; i <= lastRun; i++) {
							if (runValues[i][0] == 1) {
								if (emptyValues < 0) {
									emptyValues = i;
								}
							} else {
								removeFromRun(i, runMatch.get(runMatchLength));
								if (emptyValues > -1) {
									runKeys[emptyValues] = runKeys[i];
									runValues[emptyValues] = runValues[i];
									emptyValues++;
								}
							}
							runMatchLength++;
						}
					}
					// Runs after the matched ones slide down, and runCount drops by the number of
					// runs removed.
					if (emptyValues > -1) {
						for (int i = lastRun + 1; i < runCount; i++) {
							runKeys[emptyValues] = runKeys[i];
							runValues[emptyValues] = runValues[i];
							emptyValues++;
						}
						runCount = emptyValues;
					}
					return insertExtra(match);
				}
			}

			// An extra covering the cell means it is already stored.
			if (extraCount > 0) {
				CellRange neighbour;
				for (int i = 0; i < extraCount; i++) {
					neighbour = extras[i];
					if (neighbour.firstRow > row) {
						break;
					}
					if (neighbour.lastRow >= row && neighbour.firstColumn <= col &&
							neighbour.lastColumn >= col) {
						return false;
					}
				}
			}
			// values holds the count plus the rows, so reaching its length after the increment
			// needs growth; e.g. length 4 with three rows gives count 4 and a length-8 copy with a
			// gap left at valueIndex.
			values[0] = ++size;
			if (size == values.length) {
				int[] update = new int[size << 1];
				System.arraycopy(values, 0, update, 0, valueIndex);
				if (valueIndex < size) {
					System.arraycopy(values, valueIndex, update, valueIndex + 1,
							size - valueIndex);
				}
				runValues[runIndex] = update;
				values = update;
			} else if (valueIndex < size) {
				System.arraycopy(values, valueIndex, values, valueIndex + 1,
						size - valueIndex);
			}
			values[valueIndex] = row;
			return true;
		}
		short[] newKeys;
		int[][] newValues;
		int size;
		// col has no run; insertAt keeps the keys sorted.
		int insertAt = -runIndex - 1;
		// Same line check as above, but no run belongs to col, so the right-hand matches start at
		// insertAt itself.
		if (this.runCount >= 4) {
			int runMatchLength = 0;
			IntStack runMatch = null;
			if (insertAt > 0 && runKeys[insertAt - 1] == (short) (col - 1)) {
				runMatch = new IntStack(4);
				collectBackward(insertAt - 1, (short) (col - 1), row, runMatch);
				runMatchLength = runMatch.size();
			}
			if (insertAt < runCount && runKeys[insertAt] == (short) (col + 1)) {
				if (runMatch == null) {
					runMatch = new IntStack(4);
				}
				collectForward(insertAt, (short) (col + 1), row, runMatch);
			}
			if (runMatch != null && runMatch.size() >= 4) {
				CellRange match = CellRange.of(row, col - runMatchLength, row,
						col + runMatch.size() - runMatchLength);
				int emptyValues = -1, lastRun;
				if (runMatchLength > 0) {
					for (lastRun = insertAt - runMatchLength; lastRun < insertAt;
							lastRun++) {
						values = runValues[lastRun];
						if (values[0] == 1) {
							if (emptyValues < 0) {
								emptyValues = lastRun;
							}
							continue;
						}
						removeFromRun(lastRun,
								runMatch.get(insertAt - lastRun - 1));
						if (emptyValues > -1) {
							runKeys[emptyValues] = runKeys[lastRun];
							runValues[emptyValues] = values;
							emptyValues++;
						}
					}
				} else {
					// Without left matches, the tail copy starts at insertAt.
					lastRun = insertAt;
				}
				if (runMatchLength < runMatch.size()) {
					lastRun = runMatch.size() + insertAt - runMatchLength;
					for (int i = insertAt; i < lastRun; i++) {
						values = runValues[i];
						if (values[0] == 1) {
							if (emptyValues < 0) {
								emptyValues = i;
							}
						} else {
							removeFromRun(i, runMatch.get(runMatchLength));
							if (emptyValues > -1) {
								runKeys[emptyValues] = runKeys[i];
								runValues[emptyValues] = values;
								emptyValues++;
							}
						}
						runMatchLength++;
					}
				}
				if (emptyValues > -1) {
					while (lastRun < runCount) {
						runKeys[emptyValues] = runKeys[lastRun];
						runValues[emptyValues] = runValues[lastRun++];
						emptyValues++;
					}
					runCount = emptyValues;
				}
				return insertExtra(match);
			}
		}
		if (extraCount > 0) {
			CellRange neighbour;
			for (int i = 0; i < extraCount; i++) {
				neighbour = extras[i];
				if (neighbour.firstRow > row) {
					break;
				}
				if (neighbour.lastRow >= row && neighbour.firstColumn <= col &&
						neighbour.lastColumn >= col) {
					return false;
				}
			}
		}
		// The new run goes in at insertAt, doubling both arrays when full; it gets its own
		// four-slot array holding one row.
		if ((size = runCount) == runKeys.length) {
			newKeys = new short[size << 1];
			newValues = new int[newKeys.length][];
			if (insertAt > 0) {
				System.arraycopy(runKeys, 0, newKeys, 0, insertAt);
				System.arraycopy(runValues, 0, newValues, 0, insertAt);
				if (insertAt < size) {
					System.arraycopy(runKeys, insertAt, newKeys, insertAt + 1,
							size - insertAt);
					System.arraycopy(runValues, insertAt, newValues, insertAt + 1,
							runCount - insertAt);
				}
			} else {
				System.arraycopy(runKeys, 0, newKeys, 1, size);
				System.arraycopy(runValues, 0, newValues, 1, runCount);
			}
			runKeys = newKeys;
			runValues = newValues;
		} else if (insertAt < size) {
			System.arraycopy(runKeys, insertAt, runKeys, insertAt + 1,
					size - insertAt);
			System.arraycopy(runValues, insertAt, runValues, insertAt + 1,
					runCount - insertAt);
		}
		runCount++;
		runKeys[insertAt] = (short) col;
		values = new int[4];
		runValues[insertAt] = values;
		values[0] = 1;
		values[1] = row;
		return true;
	}

}
