/*
 * Presents a one-dimensional ArrayValue as one line of a height by width grid. Line index2 holds
 * source cells offset to offset + height - 1, and every other cell reads as the fill value.
 * recompute derives the bounds from the offset and line. seekNext trims fill cells from both ends
 * of start2..end2 on first need, and the exhausted flag lets later callers skip it. Iteration goes
 * through cursor and current: reset() or isInside places the cursor, and each isEmptyRange call
 * moves to the next non-fill cell. Bulk readers write numbers into caller arrays, and sub-view
 * methods return narrower views or constant nodes over the same source.
 */
package app.layout;

import app.text.codec.ArrayUtils;

class SpanCursor2 extends ValueCondition {
	private final ArrayValue source;
	/**
	 * Holds the scan size, the number of view positions that run along the source: rows when
	 * vertical, positions within a line otherwise.
	 */
	private final int height;
	/**
	 * Holds the fixed size, the number of parallel lines in the view; only line index2 maps to the
	 * source.
	 */
	private final int width;
	private final boolean vertical;
	/**
	 * True when both sizes are below 2, so the view is one cell whose content recompute places in
	 * current when it lies in range.
	 */
	private final boolean single;
	/**
	 * Source index that lines up with view position 0; it is negative when the view starts before
	 * the source.
	 */
	private int offset;
	/**
	 * Line of the view that carries the source cells: a column when vertical, a row otherwise.
	 */
	private int index2;
	private final boolean wrapsAround;
	/**
	 * start2 and end2 inclusively bound the source indices that can hold non-fill cells; both are
	 * -1 once the view is known to be empty.
	 */
	private int start2;
	private int end2;
	/**
	 * Set once the range is final, either by recompute for the zero- or one-cell cases or by
	 * seekNext, so later callers skip the trim.
	 */
	private boolean exhausted;
	private boolean empty;
	/**
	 * Source index of the iteration position; isEmptyRange moves it forward, and current holds the
	 * cell found there.
	 */
	private int cursor;
	private Operand current;


	/**
	 * start becomes the offset and fixedIndex the line. start1 and end go to the inherited start
	 * and end, which reset(EvalContext) and canFit compare against the context's current and
	 * visible rows and columns.
	 */
	public SpanCursor2(ArrayValue source, boolean vertical, int start, int scanSize, int fixedIndex, int fixedSize, int depth, Operand value, int start1, int end, boolean nullable,
					   boolean optional, boolean wrapsAround) {
		super(depth, value, start1, end, nullable, optional);
		this.source = source;
		this.vertical = vertical;
		height = scanSize;
		width = fixedSize;
		single = scanSize < 2 && fixedSize < 2;
		offset = start;
		index2 = fixedIndex;
		this.wrapsAround = wrapsAround;
		// Must run after offset, index2 and both sizes are set, since it derives the bounds from
		// them.
		recompute();
	}

	/**
	 * Copies the iteration and trim state too, so the copy resumes at the same cursor; the source
	 * reference is shared, not cloned.
	 */
	private SpanCursor2(SpanCursor2 other) {
		super(other.index, other.value, other.start, other.end, other.nullable, other.optional);
		source = other.source;
		height = other.height;
		width = other.width;
		vertical = other.vertical;
		single = other.single;
		index2 = other.index2;
		offset = other.offset;
		start2 = other.start2;
		end2 = other.end2;
		exhausted = other.exhausted;
		empty = other.empty;
		cursor = other.cursor;
		current = other.current;
		wrapsAround = other.wrapsAround;
	}

	/**
	 * Leaves exhausted and current untouched; callers set them where needed.
	 */
	private void markEmpty() {
		empty = true;
		end2 = -1;
		start2 = -1;
	}

	// Positions the cursor and the range bounds for the current offset and index.
	private void recompute() {
		// This default sits just before offset, which sends control to the multi-cell branch
		// below.
		cursor = offset - 1;
		exhausted = false;
		empty = false;
		// The view is out of range when its line lies outside 0..width-1, when offset is past the
		// source end, or when offset <= -height so the view ends before index 0 (offset -3 with
		// height 3 covers -3..-1).
		if (index2 < 0 || index2 >= width || offset >= source.size() || offset <= -height) {
			exhausted = true;
			markEmpty();
			return;
		}
		// Exactly one source cell is in view when the view is single, when offset is the last
		// source index, or when offset + height == 1 (offset -2 with height 3 covers -2..0, so
		// only index 0); cursor then names that cell.
		if ((!single && offset != source.size() - 1)) {
			if (offset + height == 1) {
				cursor = 0;
			}
		} else {
			cursor = offset;
		}
		// Several source cells are in view, so the range is clipped to the source: offset -1,
		// height 4 and size 2 give 0..1. Fill cells are trimmed later by seekNext.
		if (cursor < offset) {
			start2 = Math.max(0, offset);
			end2 = Math.min(source.size(), offset + height) - 1;
			return;
		}
		// The one-cell case is settled now: a fill cell makes the view empty, otherwise the range
		// is that one index.
		exhausted = true;
		if (source.matchesValue(cursor, value)) {
			current = value;
			markEmpty();
		} else {
			current = source.get(cursor);
			end2 = start2 = cursor;
		}
	}

	// Trims cells equal to the fill value from both ends of the range.
	private void seekNext() {
		// Marks the range final first, so the early return below still counts as done.
		exhausted = true;
		// The leading trim stops on a non-fill cell, so the trailing trim below can never move
		// past it.
		while (source.matchesValue(start2, value)) {
			++start2;
			if (start2 > end2) {
				markEmpty();
				return;
			}
		}
		if (start2 < end2) {
			while (source.matchesValue(end2, value)) {
				--end2;
				// When end2 meets start2, the one remaining cell goes into current; start2 was
				// already found non-fill, so the loop ends there.
				if (start2 == end2) {
					if (source.matchesValue(start2, value)) {
						current = value;
						markEmpty();
					} else {
						current = source.get(start2);
					}
				}
			}
		}
	}

	/**
	 * Writes the source cells' numbers into line index2 of m (m[row][column] when vertical, m[line]
	 * [position] otherwise) at their view positions and leaves other cells as they are. An erroring
	 * cell stops the scan only when filled is set, and a cell without a number only when a border
	 * style is set; otherwise such cells are skipped.
	 */
	private ErrorValue scanCells(final double[][] m, final EvalContext context, final StyleFlags tag) {
		final boolean nullable = tag.getBorderStyle() != null;
		final boolean optional = tag.isFilled();
		final int limit = tag.getLevel();
		// Visits only source indices inside the view: offset -1, height 4 and size 2 give i =
		// 0..1, written at view positions 1 and 2.
		for (int end = Math.min(source.size(), height + offset), i = Math.max(0, offset); i < end; ++i) {
			final Operand coefficient = source.get(i);
			if (coefficient.isModified()) {
				if (optional) {
					final ErrorValue errorEval = tag.getFillStyle();
					if (errorEval == null) {
						return (ErrorValue) coefficient;
					}
					return errorEval;
				}
			} else {
				final NumberValue2 number = coefficient.getCoefficient(context, limit);
				if (number != null) {
					if (vertical) {
						m[i - offset][index2] = number.doubleValue();
					} else {
						m[index2][i - offset] = number.doubleValue();
					}
				} else if (nullable) {
					return tag.getBorderStyle();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the flat position of a cell whose inverse is modified (vertical: row * width +
	 * column; otherwise line * height + position), or -1 if none is found. It returns 0 at once
	 * when position 0 holds the fill and the fill's inverse is modified.
	 */
	@Override
	public int countMatches(final EvalContext context, final boolean prefixed) {
		if (single) {
			if (current.inverse(context).isModified()) {
				return 0;
			}
			return -1;
		} else {
			if (empty) {
				if (value.inverse(context).isModified()) {
					return 0;
				}
				return -1;
			} else {
				boolean b;
				if (index2 <= 0 && start2 <= offset) {
					b = true;
				} else {
					b = false;
					if (value.inverse(context).isModified()) {
						return 0;
					}
				}
				// Type 4 scans every index in the range; type 3 checks only its first cell.
				if (source.getType() == 4) {
					for (int i = start2; i <= end2; ++i) {
						if (source.get(i).inverse(context).isModified()) {
							if (vertical) {
								return (i - offset) * width + index2;
							}
							return index2 * height + i - offset;
						}
					}
				} else if (source.getType() == 3 && source.get(start2).inverse(context).isModified()) {
					if (vertical) {
						return (start2 - offset) * width + index2;
					}
					return index2 * height + start2 - offset;
				}
				if (b && end2 - offset + 1 < height && value.inverse(context).isModified()) {
					if (vertical) {
						return (end2 - offset + 1) * width + index2;
					}
					return index2 * height + end2 - offset + 1;
				}
				return -1;
			}
		}
	}

	/**
	 * True when the view has at most one row; rows run along the source when vertical and across
	 * lines otherwise.
	 */
	@Override
	public boolean isClosed() {
		return single || (vertical ? (height < 2) : (width < 2));
	}

	/**
	 * Row count of the view.
	 */
	@Override
	public int depth() {
		return vertical ? height : width;
	}

	/**
	 * True when the view has at most one column.
	 */
	@Override
	public boolean isFrozen() {
		return single || (vertical ? (width < 2) : (height < 2));
	}

	@Override
	public boolean isReversed() {
		return exhausted;
	}

	/**
	 * Returns 1 for a single view, otherwise height * width; the branches for a size of 1 give the
	 * same product.
	 */
	@Override
	public int height() {
		int n2;
		if (single) {
			n2 = 1;
		} else {
			final int height = this.height;
			if (height == 1) {
				n2 = width;
			} else {
				final int width = this.width;
				if (width == 1) {
					n2 = height;
				} else {
					n2 = height * width;
				}
			}
		}
		return n2;
	}

	/**
	 * Row of the cursor cell in view coordinates.
	 */
	@Override
	public int stride() {
		if (vertical) {
			return cursor - offset;
		}
		return index2;
	}

	/**
	 * Flat position of the cursor cell: vertical, width 3, index2 1, offset 2 and cursor 5 give (5
	 * - 2) * 3 + 1 = 10.
	 */
	@Override
	public int capacity() {
		if (vertical) {
			return (cursor - offset) * width + index2;
		}
		return index2 * height + cursor - offset;
	}

	@Override
	public boolean isLinear() {
		return this.single;
	}

	/**
	 * Returns column n of the view, rows n2 to n2 + n3 - 1, as a new grid; n4 is passed unchanged
	 * to whichever node is built.
	 */
	@Override
	public Grid withBounds(final int n, final int n2, final int n3, final int n4) {
		if (vertical) {
			// Columns other than index2 hold only fill; with width 1, n is not checked.
			if (n != index2 && width > 1) {
				return new ConstNode(value, n4, n3, 1);
			}
			final int n5 = n2 + offset;
			// Tests whether the source window n5..n5 + n3 - 1 overlaps 0..size-1; n5 of -3 with n3
			// of 3 ends at -1 and fails.
			if (n5 + n3 >= 1 && n5 < source.size()) {
				return new MatrixView(source, true, n5, n3, n4, value, start, nullable, wrapsAround);
			}
			return new ConstNode(value, n4, n3, 1);
		} else {
			final int n6 = n + offset;
			if (n3 > 1) {
				// A tall column crosses line index2 at row index2 - n2. The node keeps that cell
				// and fills the rest, unless the cell itself equals the fill.
				if (n6 >= start2 && n6 <= end2 && n2 <= index2 && n2 + n3 > index2 && !matchesOrContains(source.get(n6), value)) {
					return new RangeResultNode(source.get(n6), value, n4, n3, 1, index2 - n2, 0, -1, -1, nullable, optional, wrapsAround);
				}
				return new ConstNode(value, n4, n3, 1);
			} else {
				// A one-cell column holds the source cell at that position, or the fill outside
				// the range.
				Operand value2;
				if (n6 >= start2 && n6 <= end2) {
					value2 = source.get(n6);
				} else {
					value2 = value;
				}
				return new ConstantCursor(value2, n4);
			}
		}
	}

	/**
	 * Mirrors withBounds for row n, columns n2 to n2 + n3 - 1.
	 */
	@Override
	public Grid withOffsets(final int n, final int n2, final int n3, final int n4) {
		if (vertical) {
			final int n5 = n + offset;
			if (n3 > 1) {
				if (n5 >= start2 && n5 <= end2 && n2 <= index2 && n2 + n3 > index2 && !matchesOrContains(source.get(n5), value)) {
					return new RangeResultNode(source.get(n5), value, n4, 1, n3, 0, index2 - n2, -1, -1, nullable, optional, wrapsAround);
				}
				return new ConstNode(value, n4, 1, n3);
			} else {
				Operand value2;
				if (n5 >= start2 && n5 <= end2) {
					value2 = source.get(n5);
				} else {
					value2 = value;
				}
				return new ConstantCursor(value2, n4);
			}
		} else {
			if (n != index2 && width > 1) {
				return new ConstNode(value, n4, 1, n3);
			}
			final int n6 = n2 + offset;
			if (n6 + n3 >= 1 && n6 < source.size()) {
				return new MatrixView(source, false, n6, n3, n4, value, end, optional, wrapsAround);
			}
			return new ConstNode(value, n4, 1, n3);
		}
	}

	/**
	 * Top row of the non-fill part after trimming, or -1 when empty; endValue, offset() and
	 * width() give its bottom row, left column and right column the same way.
	 */
	@Override
	public int maxValue() {
		if (!exhausted) {
			seekNext();
		}
		int n2;
		if (empty) {
			n2 = -1;
		} else if (vertical) {
			n2 = start2 - offset;
		} else {
			n2 = index2;
		}
		return n2;
	}

	@Override
	public int endValue() {
		if (!exhausted) {
			seekNext();
		}
		int n2;
		if (empty) {
			n2 = -1;
		} else if (vertical) {
			n2 = end2 - offset;
		} else {
			n2 = index2;
		}
		return n2;
	}

	/**
	 * Fills a in the same layout scanCells uses and returns the error that stopped it, or null.
	 */
	@Override
	public ErrorValue toMatrix(final double[][] a, final EvalContext evalContext2, final StyleFlags mask) {
		if (single) {
			final Operand s = fillSingle(a[0], current, evalContext2, mask);
			if (s.isModified()) {
				return (ErrorValue) s;
			}
		} else {
			if (!empty) {
				// Strikethrough with a numeric fill writes every cell: fill first, then the source
				// numbers over it.
				if (mask.isStrikethrough()) {
					final Operand inverse = value.inverse(evalContext2);
					final NumberValue2 coefficient = inverse.getCoefficient(evalContext2, mask.getLevel());
					if (coefficient != null) {
						final double value = coefficient.doubleValue();
						if (vertical) {
							final boolean nullable = mask.getBorderStyle() != null;
							final boolean optional = mask.isFilled();
							final int level = mask.getLevel();
							int j;
							// Rows before the source start take only the fill; offset -2 fills
							// rows 1 and 0.
							if (offset < 0) {
								for (int i = -offset - 1; i >= 0; --i) {
									ArrayUtils.fillDoubles(a[i], 0, width, value);
								}
								j = 0;
							} else {
								j = offset;
							}
							// Each row with a source number is filled and then gets that number at
							// column index2.
							final int min = Math.min(source.size(), height + offset);
							while (j < min) {
								final Operand coefficient2 = source.get(j);
								if (coefficient2.isModified()) {
									if (optional) {
										final ErrorValue errorEval = mask.getFillStyle();
										if (errorEval == null) {
											return (ErrorValue) coefficient2;
										}
										return errorEval;
									}
								} else {
									final NumberValue2 number = coefficient2.getCoefficient(evalContext2, level);
									if (number != null) {
										final double[] array = a[j - offset];
										ArrayUtils.fillDoubles(array, 0, width, value);
										array[index2] = number.doubleValue();
									} else if (nullable) {
										return mask.getBorderStyle();
									}
								}
								++j;
							}
							// Rows past the source end take the fill.
							if (j - offset < height) {
								for (int k = j - offset; k < height; ++k) {
									ArrayUtils.fillDoubles(a[k], 0, width, value);
								}
							}
						} else {
							// Line index2 takes the fill, then the source numbers at their view
							// positions, as the rows do above.
							ArrayUtils.fillDoubles(a[index2], 0, height, value);
							final ErrorValue error = scanCells(a, evalContext2, mask);
							if (error != null) {
								return error;
							}
							// The other lines take only the fill.
							if (index2 > 0) {
								for (int l = index2 - 1; l >= 0; --l) {
									ArrayUtils.fillDoubles(a[l], 0, height, value);
								}
							}
							if (index2 < width - 1) {
								for (int index3 = index2 + 1; index3 < width; ++index3) {
									ArrayUtils.fillDoubles(a[index3], 0, height, value);
								}
							}
						}
					} else {
						// Without a numeric fill, a single column lying wholly in the source has
						// no fill cells, so the source numbers alone cover it.
						if (width <= 1 && offset >= 0 && offset + height <= source.size()) {
							return scanCells(a, evalContext2, mask);
						}
						// Otherwise fill cells exist. An erroring fill stops the write only when
						// filled is set, and a fill without a number stops it when a border style
						// is set.
						if (inverse.isModified()) {
							if (mask.isFilled()) {
								final ErrorValue errorEval2 = mask.getFillStyle();
								if (errorEval2 == null) {
									return (ErrorValue) inverse;
								}
								return errorEval2;
							}
						} else if (mask.getBorderStyle() != null) {
							return mask.getBorderStyle();
						}
						return scanCells(a, evalContext2, mask);
					}
				} else {
					// Without strikethrough, only the source cells are written and the rest of a
					// is left as it is.
					return scanCells(a, evalContext2, mask);
				}
				return null;
			}
			// In an empty view every cell is fill, written as width * height values through a[0].
			final Operand s2 = fillSingleN(a[0], value, evalContext2, mask, width * height);
			if (s2.isModified()) {
				return (ErrorValue) s2;
			}
		}
		return null;
	}

	/**
	 * Stores the rectangle of non-fill cells in range as {top row, left column, bottom row, right
	 * column} and returns false when there is none.
	 */
	@Override
	public boolean canFit(final EvalContext context, final int[] range) {
		if (vertical) {
			// Optional makes the column relative: index2 is shifted by end minus the visible
			// columns and clamped to 0..columnCount + width - 1, giving a span rather than one
			// column.
			if (optional) {
				range[1] = Math.max(0, index2 - context.visibleRange.lastColumn + end);
				range[3] = Math.min(context.visibleRange.columnCount() + width - 1, index2 - context.visibleRange.firstColumn + end);
				if (range[1] > range[3]) {
					return false;
				}
			} else {
				if (index2 < 0 || index2 >= width) {
					return false;
				}
				range[1] = index2;
				range[3] = index2;
			}
			// Nullable makes the rows relative: only source indices in the window shifted by
			// firstRow - start and lastRow - start are checked, clipped to 0..size-1.
			if (nullable) {
				int max = Math.max(0, offset + context.visibleRange.firstRow - start);
				int i = Math.min(source.size(), offset + context.visibleRange.lastRow - start + height);
				if (max >= i) {
					return false;
				}
				// Skips leading fill; an all-fill window also marks the whole view empty.
				while (source.matchesValue(max, value)) {
					if (++max == i) {
						if (!exhausted) {
							exhausted = true;
							markEmpty();
						}
						return false;
					}
				}
				range[0] = max - offset;
				// Skips trailing fill from the last window index; meeting max means the rectangle
				// is one row.
				if (max < --i) {
					while (source.matchesValue(i, value)) {
						if (--i == max) {
							range[2] = range[0];
							return true;
						}
					}
				}
				range[2] = i - offset;
			} else {
				// Fixed rows use the range trimmed by seekNext.
				if (!exhausted) {
					seekNext();
				}
				if (empty) {
					return false;
				}
				range[0] = start2 - offset;
				range[2] = end2 - offset;
			}
		} else {
			// Same as the vertical branch with rows and columns swapped: nullable gives a row
			// span, and optional gives a relative column window.
			if (nullable) {
				range[0] = Math.max(0, index2 - context.visibleRange.lastRow + start);
				range[2] = Math.min(context.visibleRange.rowCount() + width - 1, index2 - context.visibleRange.firstRow + start);
				if (range[0] > range[2]) {
					return false;
				}
			} else {
				if (index2 < 0 || index2 >= width) {
					return false;
				}
				range[0] = index2;
				range[2] = index2;
			}
			if (optional) {
				int max = Math.max(0, offset + context.visibleRange.firstColumn - end);
				int i = Math.min(source.size(), offset + context.visibleRange.lastColumn - end + height);
				if (max >= i) {
					return false;
				}
				while (source.matchesValue(max, value)) {
					if (++max == i) {
						if (!exhausted) {
							exhausted = true;
							markEmpty();
						}
						return false;
					}
				}
				range[1] = max - offset;
				if (max < --i) {
					while (source.matchesValue(i, value)) {
						if (--i == max) {
							range[3] = range[1];
							return true;
						}
					}
				}
				range[3] = i - offset;
			} else {
				if (!exhausted) {
					seekNext();
				}
				if (empty) {
					return false;
				}
				range[1] = start2 - offset;
				range[3] = end2 - offset;
			}
		}
		return true;
	}

	/**
	 * Writes the view into the flat array a and returns either an error Operand or a NumberValue2
	 * size.
	 */
	@Override
	public Operand toVector(final double[] a, final EvalContext evalContext2, final StyleFlags mask) {
		if (!single) {
			if (empty) {
				return fillSingleN(a, value, evalContext2, mask, width * height);
			}
			if (mask.isStrikethrough()) {
				final Operand inverse = value.inverse(evalContext2);
				final NumberValue2 coefficient = inverse.getCoefficient(evalContext2, mask.getLevel());
				if (coefficient != null) {
					final double value = coefficient.doubleValue();
					// index tracks the next free position in a.
					int index = 0;
					Operand f = null;
					filled:
					{
						if (vertical) {
							// A column vector gets leading fill for rows before the source, then
							// the source numbers, then trailing fill.
							if (width == 1) {
								if (offset < 0) {
									index = -offset;
									ArrayUtils.fillDoubles(a, 0, index, value);
									f = source.copyNumbers(0, a, index, Math.min(source.size(), height + offset), evalContext2, mask);
								} else {
									f = source.copyNumbers(offset, a, 0, Math.min(source.size() - offset, height), evalContext2, mask);
								}
								if (f.isModified()) {
									return f;
								}
								index += ((NumberValue2) f).truncate();
								// The source ends inside the view. Offset 0, height 5 and size 3,
								// with copyNumbers reporting 3, give index 3, and 5 + 3 - 3 + 0 =
								// 5 is passed as the fill bound and returned.
								if (source.size() - offset < height) {
									final int index2 = height + index - source.size() + offset;
									ArrayUtils.fillDoubles(a, index, index2, value);
									return new NumberValue2(index2);
								}
								break filled;
							}
						} else if (!vertical) {
							// Line index2 starts at index2 * height in flat order; everything
							// before it is fill.
							int index3 = index2;
							if (index3 > 0) {
								index3 *= height;
							}
							index = index3;
							if (offset < 0) {
								index = index3 - offset;
								ArrayUtils.fillDoubles(a, 0, index, value);
								f = source.copyNumbers(0, a, index, Math.min(source.size(), height + offset), evalContext2, mask);
							} else {
								ArrayUtils.fillDoubles(a, 0, index3, value);
								f = source.copyNumbers(offset, a, index3, Math.min(source.size() - offset, height), evalContext2, mask);
							}
							if (f.isModified()) {
								return f;
							}
							index += ((NumberValue2) f).truncate();
							// Later lines or a short source leave trailing cells. Width 2, index2
							// 0, height 3, offset 0 and size 3 give index 3 and length 2 * 3 + 3 -
							// 3 + 0 = 6, the full cell count.
							if (index2 < width - 1 || source.size() - offset < height) {
								final int length = (width - index2) * height + index - source.size() + offset;
								ArrayUtils.fillDoubles(a, index, length, value);
								return new NumberValue2(length);
							}
							break filled;
						}
						// Vertical views wider than one column use the inherited conversion.
						return super.toVector(a, evalContext2, mask);
					}
					return new NumberValue2(index);
				}
				// When the fill has no number and fill cells are present, an erroring fill stops
				// the write when filled is set, and a fill without a number stops it when a border
				// style is set.
				if (width > 1 || offset < 0 || offset + height > source.size()) {
					if (inverse.isModified()) {
						if (mask.isFilled()) {
							final ErrorValue errorEval = mask.getFillStyle();
							if (errorEval == null) {
								return inverse;
							}
							return errorEval;
						}
					} else if (mask.getBorderStyle() != null) {
						return mask.getBorderStyle();
					}
				}
				// Italic copies the source numbers to the start of a, with no leading offset.
				if (mask.isItalic()) {
					if (offset < 0) {
						return source.copyNumbers(0, a, 0, Math.min(source.size(), height + offset), evalContext2, mask);
					}
					return source.copyNumbers(offset, a, 0, Math.min(source.size() - offset, height), evalContext2, mask);
				}
				// Otherwise only the source numbers are written, at their flat positions, and the
				// full size is returned.
				if (!vertical) {
					int index4 = index2;
					if (index4 > 0) {
						index4 *= height;
					}
					Operand expression2;
					if (offset < 0) {
						expression2 = source.copyNumbers(0, a, index4 - offset, Math.min(source.size(), height + offset), evalContext2, mask);
					} else {
						expression2 = source.copyNumbers(offset, a, index4, Math.min(source.size() - offset, height), evalContext2, mask);
					}
					if (expression2.isModified()) {
						return expression2;
					}
					return new NumberValue2(height * width);
				}
				if (width == 1) {
					if (offset < 0) {
						final Operand expression3 = source.copyNumbers(0, a, -offset, Math.min(source.size(), height + offset), evalContext2, mask);
						if (expression3.isModified()) {
							return expression3;
						}
						return new NumberValue2(height);
					} else {
						final Operand expression4 = source.copyNumbers(offset, a, 0, Math.min(source.size() - offset, height), evalContext2, mask);
						if (expression4.isModified()) {
							return expression4;
						}
						return new NumberValue2(height);
					}
				}
			}
			return super.toVector(a, evalContext2, mask);
		}
		return fillSingle(a, current, evalContext2, mask);
	}

	/**
	 * Turns the rectangle from canFit into flat start and end positions, top * rowLength + left
	 * and bottom * rowLength + right; vertical, width 3, top 1 and left 2 give 5. With optional,
	 * the row length becomes columnCount + rowLength - 1.
	 */
	@Override
	public boolean canFitAt(final EvalContext context, final int[] range) {
		final int[] range2 = new int[4];
		if (canFit(context, range2)) {
			int i = height;
			if (vertical) {
				i = width;
			}
			if (optional) {
				range[0] = range2[0] * (context.visibleRange.columnCount() + i - 1) + range2[1];
				range[1] = range2[2] * (context.visibleRange.columnCount() + i - 1) + range2[3];
			} else {
				range[0] = range2[0] * i + range2[1];
				range[1] = range2[2] * i + range2[3];
			}
			return true;
		}
		return false;
	}

	/**
	 * Cuts rows from n and columns from n2, n3 by n4 in size, and passes n5 on. A cut that misses
	 * line index2 or the source is all fill. A cut one line thick over the source becomes a
	 * MatrixView, and a thicker one becomes a new SpanCursor2 whose line index is shifted by the
	 * cut's origin.
	 */
	@Override
	public Grid makeSubView(final int n, final int n2, final int n3, final int n4, final int n5) {
		if (vertical) {
			if (n2 <= index2 && n2 + n4 > index2) {
				final int n6 = n + offset;
				if (n6 + n3 >= 1 && n6 < source.size()) {
					if (n4 == 1) {
						return new MatrixView(source, true, n6, n3, n5, value, start, nullable, wrapsAround);
					}
					return new SpanCursor2(source, true, n6, n3, index2 - n2, n4, n5, value, start, end, nullable, optional, wrapsAround);
				} else {
					return new ConstNode(value, n5, n3, n4);
				}
			} else {
				return new ConstNode(value, n5, n3, n4);
			}
		} else if (n <= index2 && n + n3 > index2) {
			final int n7 = n2 + offset;
			if (n7 + n4 >= 1 && n7 < source.size()) {
				if (n3 == 1) {
					return new MatrixView(source, false, n7, n4, n5, value, end, optional, wrapsAround);
				}
				return new SpanCursor2(source, false, n7, n4, index2 - n, n3, n5, value, start, end, nullable, optional, wrapsAround);
			} else {
				return new ConstNode(value, n5, n3, n4);
			}
		} else {
			return new ConstNode(value, n5, n3, n4);
		}
	}

	/**
	 * When anchored, moves the view by the distance between the stored anchor and the context's
	 * current row and column, then rebuilds the bounds. Vertical with nullable, start 4 and
	 * current row 6 adds 2 to offset and stores 6 as start.
	 */
	@Override
	public void reset(final EvalContext context) {
		if (nullable || optional) {
			if (vertical) {
				if (optional && context.currentColumn != end) {
					// The line index moves opposite to the anchor change, while offset moves with
					// it.
					index2 -= context.currentColumn - end;
					end = context.currentColumn;
				}
				if (nullable && context.currentRow != start) {
					offset += context.currentRow - start;
					start = context.currentRow;
				}
			} else {
				if (nullable && context.currentRow != start) {
					index2 -= context.currentRow - start;
					start = context.currentRow;
				}
				if (optional && context.currentColumn != end) {
					offset += context.currentColumn - end;
					end = context.currentColumn;
				}
			}
			// recompute also rewinds the cursor and clears any earlier trim.
			recompute();
		}
	}

	/**
	 * Returns the full row n; index is the inherited field that the constructors fill from depth.
	 */
	@Override
	public Grid childAt(final int n) {
		return withOffsets(n, 0, length2(), index);
	}

	@Override
	public int width() {
		if (!exhausted) {
			seekNext();
		}
		int n2;
		if (empty) {
			n2 = -1;
		} else if (vertical) {
			n2 = index2;
		} else {
			n2 = end2 - offset;
		}
		return n2;
	}

	@Override
	public Operand values() {
		return current;
	}

	/**
	 * Returns an independent copy at the same cursor, so iterating it does not move this one.
	 */
	@Override
	public Grid reversed() {
		return new SpanCursor2(this);
	}

	/**
	 * Returns the cell at row n, column n2: a source cell only on line index2 within start2..end2,
	 * and the fill everywhere else.
	 */
	@Override
	public Operand valueAt(final int n, final int n2) {
		if (single) {
			return current;
		}
		if (empty) {
			return value;
		}
		if (vertical) {
			if (n2 == index2) {
				final int n3 = n + offset;
				if (n3 >= start2 && n3 <= end2) {
					return source.get(n3);
				}
			}
		} else if (n == index2) {
			final int n4 = n2 + offset;
			if (n4 >= start2 && n4 <= end2) {
				return source.get(n4);
			}
		}
		return value;
	}

	/**
	 * Returns the full column n, built the same way through withBounds.
	 */
	@Override
	public Grid subset(final int n) {
		return withBounds(n, 0, depth(), index);
	}

	/**
	 * Places the cursor for the cell at row n, column n2 and reports whether a non-fill cell
	 * exists at or after it, leaving that cell in current.
	 */
	@Override
	public boolean isInside(final int n, final int n2) {
		if (single || empty) {
			return false;
		}
		if (vertical) {
			int n3 = n;
			// Past column index2 in this row, the next source cell is in the next row.
			if (n2 > index2) {
				n3 = n + 1;
			}
			final int n4 = n3 + offset;
			if (n4 > start2) {
				// Already on this cell from an earlier step, so the cursor does not move.
				if (n4 == cursor && cursor <= end2) {
					return true;
				}
				cursor = n4 - 1;
			} else if (exhausted) {
				cursor = start2;
				current = source.get(start2);
				return true;
			} else {
				cursor = start2 - 1;
			}
		} else if (n > index2) {
			cursor = end2;
			return false;
		} else if (n < index2) {
			if (exhausted) {
				cursor = start2;
				current = source.get(start2);
				return true;
			}
			cursor = start2 - 1;
		} else {
			final int n5 = n2 + offset;
			if (n5 > start2) {
				if (n5 == cursor && cursor <= end2) {
					return true;
				}
				cursor = n5 - 1;
			} else if (exhausted) {
				cursor = start2;
				current = source.get(start2);
				return true;
			} else {
				cursor = start2 - 1;
			}
		}
		// The cursor sits just before the target, so isEmptyRange finds the first non-fill cell
		// from there.
		return isEmptyRange();
	}

	/**
	 * Splits a flat position into row and column by the row length: vertical with width 3 and n 7
	 * gives isInside(2, 1).
	 */
	@Override
	public boolean hasIndex(final int n) {
		if (single || empty) {
			return false;
		}
		int n2;
		if (vertical) {
			n2 = width;
		} else {
			n2 = height;
		}
		return isInside(n / n2, n % n2);
	}

	@Override
	public boolean isValid() {
		return wrapsAround;
	}

	/**
	 * Rewinds iteration so the next isEmptyRange starts at start2.
	 */
	@Override
	public void reset() {
		if (!single && !empty) {
			cursor = start2 - 1;
		}
	}

	/**
	 * Returns a copy with the same state, as reversed does.
	 */
	@Override
	public Grid withFormat(final EvalContext evalContext2) {
		return new SpanCursor2(this);
	}

	/**
	 * Compares c with the lone cell when single, otherwise with the fill.
	 */
	@Override
	public boolean contains(final Operand c) {
		return matchesOrContains(c, single ? current : value);
	}

	/**
	 * Column count, the row length used by the flat positions.
	 */
	@Override
	public int length2() {
		return vertical ? width : height;
	}

	@Override
	public int offset() {
		if (!exhausted) {
			seekNext();
		}
		int n2;
		if (empty) {
			n2 = -1;
		} else if (vertical) {
			n2 = index2;
		} else {
			n2 = start2 - offset;
		}
		return n2;
	}

	// Advances the cursor to the next cell that differs from the fill value.
	@Override
	public boolean isEmptyRange() {
		// Returns false when no further cell exists, leaving cursor past end2 so later calls keep
		// returning false until reset or isInside.
		if (single || empty) {
			return false;
		}
		if (++cursor > end2) {
			return false;
		}
		current = source.get(cursor);
		if (matchesOrContains(current, value)) {
			do {
				if (++cursor > end2) {
					return false;
				}
				current = source.get(cursor);
			} while (matchesOrContains(current, value));
			return true;
		}
		return true;
	}

	/**
	 * Column of the cursor cell, pairing with the row from stride.
	 */
	@Override
	public int limit() {
		return vertical ? index2 : cursor - offset;
	}
}
