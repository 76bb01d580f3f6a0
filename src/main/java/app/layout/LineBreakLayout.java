package app.layout;

import app.font.cff.GlyphInfo;
import app.font.cff.Grid;
import app.font.cff.FontRegistry;
import app.font.cff.GlyphTable;
import java.util.ArrayList;

/**
 * Base class for text measures that wrap their text into lines.
 */
abstract class LineBreakLayout extends TextMeasure {

	/**
	 * Instantiates a new line break layout.
	 */
	protected LineBreakLayout(boolean bAutosize, boolean[] autoSpin, float fixed, float xOffset,
			StyleSet contentPage, float overlayMeasure, double[] sheetContext) {
		super(bAutosize, autoSpin, fixed, xOffset, contentPage, overlayMeasure, sheetContext);
		this.m_Autosize = bAutosize;
		this.m_autosized = autoSpin;
		this.m_fixed = fixed;
		this.m_xOffset = xOffset;
		this.m_contentPage = contentPage;
		this.m_size = sheetContext;
		this.m_graphics = this.graphics;
	}

	/*
	 * TextMeasure's constructor arguments under the names this layout uses, in the constructor's
	 * order: the fixed (no-wrap) switch, the flags (flag 0: a break segment ended the line), the
	 * available width, the rotated available width, the text being laid out and the size factors
	 * (factor 1 scales the line height).
	 */
	private final boolean m_Autosize;
	private final boolean[] m_autosized;
	private final float m_fixed;
	private final float m_xOffset;
	private final StyleSet m_contentPage;
	private final double[] m_size;

	/** The size of the current line: its width and the tallest font height in it. */
	protected Size m_graphics;

	/** The height of the laid-out line in points, scaled by m_size[1]; 0 for an empty line. */
	float displayLength;

	/** The width of the laid-out line. */
	float contentWidth;

	/** Whether the laid-out line was ended by a break segment. */
	boolean m_contentCount;

	/**
	 * Indicates if a line may be broken at this character as a CJK character
	 *
	 * @param charVal the char val
	 * @return true, if is a CJK character
	 */
	private boolean isCjkChar(int charVal) {
		// With no decoration or indent 0, only chars inside the three ranges below count. Indent 2
		// accepts every char above 127, and any other indent rejects all chars.
		boolean bIsKanji = true;
		if (decoration != null && decoration.getIndent() != 0) {
			if (decoration.getIndent() == 1) {
				bIsKanji = false;
			} else if (decoration.getIndent() == 2) {
				if (charVal <= 127) {
					bIsKanji = false;
				}
			} else {
				bIsKanji = false;
			}
		} else if ((charVal < 11904 || charVal > 40959) &&
				(charVal < 63744 || charVal > 64255) &&
				(charVal < 65280 || charVal > 65519)) {
			bIsKanji = false;
		}
		return bIsKanji;
	}

	/**
	 * Indicates if a break char has been found
	 *
	 * @param charVal the char to test
	 * @return true, if is break char
	 */
	private static boolean isBreakChar (int charVal) {
		// Only hyphen (45) and space (32) are word break characters.
		return charVal == 45 || charVal == 32;
	}

	/**
	 * Tolerance allowed when testing whether a character still fits.
	 *
	 * @param positect the test measure
	 * @return the tolerance
	 */
	protected float tolerance(float positect) {
		// The tolerance is fixed and ignores the measured advance. Subclasses may override it.
		return .0001f;
	}

	/**
	 * Lays out the segments that fit on the current line and removes
	 * them from the segment list.
	 */
	void layoutLine() {
		// Segments laid out on this line are removed from the list, so repeated calls walk through
		// the text line by line.
		ArrayList contentSegments = m_contentPage.getSegments();
		TextRun firstRun = m_contentPage.getCellStyle().getTextRun();
		boolean isVert = m_contentPage.getCellStyle().getRotation() == 255;
		boolean bHeaderPlaceholder;
		float startX;
		Grid lastFont = null;
		TextRun primaryStyle = null;
		if (m_contentPage.getCellStyle().isWrapText()) {
			// One-element arrays serve as out parameters for breakLine.
			int[] breaks = new int[]{-1};
			int[] nextSegLength = new int[]{-1};
			Size[] workingSize = new Size[]{m_graphics};
			float[] widthTest = {0};
			bHeaderPlaceholder = breakLine(firstRun, m_fixed, contentSegments, m_Autosize, m_autosized,
					m_xOffset, m_contentPage.getCellStyle().getRotation(), isVert, breaks,
					nextSegLength, workingSize, widthTest);
			int currentRun = breaks[0];
			m_graphics = workingSize[0];

			// A partial line is laid out only when breakLine found a break with a usable split.
			// Otherwise every remaining segment goes on this line.
			if (bHeaderPlaceholder && nextSegLength[0] >= 0 && currentRun >= 0) {
				startX = 0;
				for (int iCtr = 0; iCtr < currentRun; iCtr++) {
					// This always reads index 0 because each pass removes the head segment.
					TextRun2 sr = (TextRun2) contentSegments.get(0);
					if (sr.text != null && sr.text.length() > 0) {
						/* Adjust the start point using the adjusted size */
						float[] xAdjust = {startX};
						addSegment(sr, xAdjust);
						startX = xAdjust[0];
					}
					contentSegments.remove(0);
				}
				/* Lay out the part of the breaking segment that stays on this line */
				if (contentSegments.size() > 0) {
					TextRun2 r = (TextRun2) contentSegments.get(0);
					if (r.text != null && r.text.length() > 0) {
						TextRun2 leftover = new TextRun2();
						/* Handle the case where the entire segment stays on this line */
						if (nextSegLength[0] == Integer.MAX_VALUE) {
							r.text = StringUtil.trim(r.text);
							/* Adjust the start point using the adjusted size */
							float[] xAdjust = {startX};
							addSegment(r, xAdjust);
							startX = xAdjust[0];
							contentSegments.remove(0);
						} else {
							// For example, "ab cd" split at 3 keeps "ab" here and leaves "cd" for
							// the next line.
							leftover.text = r.text.substring(0, nextSegLength[0] + 0);
							r.text = r.text.substring(nextSegLength[0]);
							r.text = StringUtil.trimStart(r.text);

							leftover.style = r.style;
							leftover.text = StringUtil.trim(leftover.text);
							if (r.text.length() == 0) {
								contentSegments.remove(r);
							}
							/* Drop trailing blank segments of kind 8 from the line */
							if (leftover.text.length() == 0) {
								// startX is reduced by each removed width so contentWidth leaves
								// out the trailing blanks.
								int iCtr = this.children.size() - 1;
								while (iCtr >= 0) {
									ArcSegment pos = (ArcSegment) this.children.get(iCtr);
									TextRun2 item = pos.target;
									if (item.fontSize == 8 && StringUtil.trim(item.text).length() == 0) {
										children.remove(iCtr);
										startX -= pos.width;
									} else {
										break;
									}
									iCtr--;
								}
							} else {
								float[] fpxRight =
										{startX};
								addSegment(leftover, fpxRight);
								startX = fpxRight[0];
							}
						}
					} else {
						contentSegments.remove(0);
					}
				}
				/* Drop a following break segment unless a break segment ended the line */
				if (contentSegments.size() > 0) {
					TextRun2 trt = (TextRun2) contentSegments.get(0);
					// m_autosized[0] is set by breakLine only when it stopped at a kind-16
					// segment.
					if (!m_autosized[0] && trt.fontSize == 16) {
						contentSegments.remove(0);
					}
				}
			} else {
				/* Display the entire line on one line and clear the segment list */
				startX = 0;
				// Segments with empty text are laid out only if includeEmptySegments is set.
				for (int iCtr = 0; iCtr < contentSegments.size(); iCtr++) {
					TextRun2 sr = (TextRun2) contentSegments.get(iCtr);
					if ((sr.text != null && sr.text.length() > 0) ||
							m_contentPage.includeEmptySegments) {
						if (sr.style == null) {
							sr.style = firstRun;
						}
						/* Adjust the start point using the adjusted size */
						float[] xAdjust = {startX};
						addSegment(sr, xAdjust);
						startX = xAdjust[0];
					}
				}
				ListUtil.removeRange(contentSegments, 0, contentSegments.size());
			}
		} else {
			// breakLine is not called without wrapping, so font heights are measured here. The
			// recorded height only grows.
			startX = 0;
			for (int iCtr = 0; iCtr < contentSegments.size(); iCtr++) {
				TextRun2 sr = (TextRun2) contentSegments.get(iCtr);
				if (sr.style == null) {
					sr.style = firstRun;
				}
				/* Measure again when the style changes */
				if (lastFont == null || primaryStyle == null || sr.style != primaryStyle) {
					lastFont = FontRegistry.getInstance().loadGrid(sr.style.getFontName(),
							sr.style.getFontStyle(), false);
					float fontHeight = measureRun(lastFont, sr);

					/* Record the maximum font height */
					if (m_graphics.getHeight() < fontHeight) {
						m_graphics.setHeight(fontHeight);
					}
					primaryStyle = sr.style;
				}
				if (!StringUtil.isEmpty(sr.text) ||
						m_contentPage.includeEmptySegments) {
					/* Remove the NUL characters */
					sr.text = StringUtil.replace(sr.text, "\0", "");
					/* Adjust the start point using the adjusted size */
					float[] xAdjust = {startX};
					addSegment(sr, xAdjust);
					startX = xAdjust[0];
				}
			}
			ListUtil.removeRange(contentSegments, 0, contentSegments.size());
			bHeaderPlaceholder = false;
		}
		// For example, height 12 with baseSize 96 gives 12 * 72 / 96 = 9, which is then scaled by
		// m_size[1].
		float targetSize = m_graphics.getHeight() * 72f / baseSize;
		displayLength = targetSize * (float) m_size[1];
		contentWidth = startX;
		// An empty horizontal line that was not ended by a kind-16 segment takes no height.
		if (this.children.size() == 0 && !m_autosized[0]
				&& bHeaderPlaceholder && !isVert) {
			displayLength = 0f;
		}
		m_contentCount = m_autosized[0];
		// The text-measure consumers (LabelBlock, AxisLabelLayout, TextLineLayout2) read the line
		// as TextMeasure's kind (height), yOffset (width) and flag (ended by a break).
		this.kind = displayLength;
		this.yOffset = contentWidth;
		this.flag = m_contentCount;
	}

	/**
	 * Utility to add a segment based on the size and advance width
	 *
	 * @param sr the sr
	 * @param xOffset the x offset
	 */
	protected void addSegment(TextRun2 sr, float[] xOffset) {
		// spacingBefore keeps the largest advance seen so far and never shrinks.
		Grid currentFont = null;
		currentFont = FontRegistry.getInstance().loadGrid(sr.style.getFontName(),
				sr.style.getFontStyle(), false);
		float msSize = getScale(sr.style.getFontSize(), scaleFactor);
		float fCharAdvance = measureWidth(currentFont, msSize, sr);

		if (spacingBefore < fCharAdvance) {
			spacingBefore = fCharAdvance;
		}
		float segWidth;
		/* Segments of kind 1 take no width */
		if (1 !=
				sr.fontSize) {
			segWidth = measureString(currentFont, sr.text, sr.style.isSuperscript() ||
					sr.style.isSubscript() ? msSize * TextMeasure.SCRIPT_SCALE : msSize);
		} else {
			segWidth = 0;
		}
		// xOffset[0] moves past this segment so the next segment starts where this one ends.
		ListUtil.add(this.children, new ArcSegment(sr, xOffset[0], segWidth));
		xOffset[0] += segWidth;
	}

	/**
	 * Finds where the current line breaks.
	 *
	 * @param firstRun the first run
	 * @param fixed the fixed
	 * @param srs the srs
	 * @param Autosize the autosize
	 * @param autoSpin the auto spin
	 * @param xRight the x right
	 * @param outOffset the rotation
	 * @param isVert the is vert
	 * @param atWhichIndex the at which index
	 * @param outerSize the outer size
	 * @param graphics the size
	 * @param outWidth the out width
	 * @return true, if the line breaks before the end of the segments
	 */
	protected boolean breakLine(TextRun firstRun, float fixed, ArrayList srs,
			boolean Autosize, boolean[] autoSpin,
			float xRight, int outOffset, boolean isVert,
			int[] atWhichIndex, int[] outerSize, Size[] graphics, float[] outWidth) {
		int itvPreBlock = -1;
		// All out parameters are reset first. atWhichIndex is incremented once per segment, so it
		// tracks iCtr until a branch steps it back.
		outerSize[0] = -1;
		atWhichIndex[0] = -1;
		graphics[0] = new Size();
		float breakWidth = 0;
		outWidth[0] = 0;
		TextRun measureRun = m_contentPage.getCellStyle().getTextRun();
		if (measureRun == null) {
			measureRun = firstRun;
		}
		float msTargetSize = getScale(measureRun.getFontSize(), scaleFactor);
		float ellipsisSize = measureText(measureRun.getFontName(),
				msTargetSize, measureRun.getFontStyle());
		int itvCharacters = -1;
		int curElement = -1;
		int curEnd = -1;
		float xOffset = 0;
		float bkHeight = 0;
		TextRun sr2 = null;
		Grid lastFont = null;
		for (int iCtr = 0; iCtr < srs.size(); iCtr++) {
			TextRun2 sr = (TextRun2) srs.get(iCtr);
			// Leading spaces are trimmed only from the first segment of a horizontal line that
			// does not follow a kind-16 stop.
			if (!isVert && iCtr == 0 && !Autosize && !autoSpin[0]) {
				sr.text = sr.text == null ? null :
						StringUtil.trimStart(sr.text);
			}
			// autoSpin is cleared after the first segment, so only that segment sees it.
			autoSpin[0] = false;
			atWhichIndex[0]++;
			if (sr.style == null) {
				sr.style = firstRun;
			}
			/* Measure again when the style changes */
			if (lastFont == null || sr2 == null ||
					sr.style != sr2) {
				lastFont = FontRegistry.getInstance().loadGrid(sr.style.getFontName(),
						sr.style.getFontStyle(), false);
				msTargetSize = getScale(sr.style.getFontSize(), scaleFactor);
				float fontHeight = measureRun(lastFont, sr);

				/* Record the maximum font height */
				if (bkHeight < fontHeight) {
					bkHeight = fontHeight;
				}
				sr2 = sr.style;
			}

			/* Terminate the process at the break segment */
			if (sr.fontSize == 16) {
				autoSpin[0] = true;
				/* Do we have a break already discovered - if so, use it */
				if (itvPreBlock >= 0 &&
						itvPreBlock == itvCharacters) {
					atWhichIndex[0] = curElement;
					/* Include the actual character */
					outerSize[0] = curEnd + 1;
					graphics[0].setWidth(breakWidth);
					graphics[0].setHeight(bkHeight);
					srs.remove(iCtr);
				} else {
					graphics[0].setWidth(1);
					graphics[0].setHeight(bkHeight);
					outerSize[0] = 0;
				}
				return true;
			}
			sr.text = sr.text == null ? null :
					StringUtil.replace(sr.text, "\0", "");
			GlyphInfo[] tiny = GlyphTable.getInstance().lookupGlyphs(sr.text);
			int iCtr2 = 0;
			while (iCtr2 < tiny.length) {
				// itvCharacters counts chars across all segments, which lets it be compared with
				// itvPreBlock.
				itvCharacters++;
				int charcode = tiny[iCtr2].glyphId;
				float fCharAdvance;
				if (1 != sr.fontSize) {
					fCharAdvance = measureAt(lastFont,
							charcode,
							msTargetSize);
					if (sr.style.isSubscript() || sr.style.isSuperscript()) {
						fCharAdvance = measureAt(lastFont,
								charcode,
								TextMeasure.SCRIPT_SCALE * msTargetSize);
					}
				} else {
					fCharAdvance = 0;
				}
				/* Remember the last break character */
				if (!isVert &&
						(isBreakChar(charcode)) &&
						itvPreBlock < itvCharacters &&
						iCtr2 < tiny.length) {
					curElement = atWhichIndex[0];
					curEnd = tiny[iCtr2].index;
					itvPreBlock = itvCharacters;
					breakWidth = xOffset;
				}
				/* Available width, depending on the rotation */
				float pxTargetSize;
				// At 30 degrees with xRight 100 and bkHeight * m_size[1] = 10, the width is |100 /
				// 0.5 - 10 / 0.577|, about 182.7.
				if (outOffset != 0 && outOffset != 255) {
					if (outOffset != 90 && outOffset != -90) {
						double angle = outOffset / 180f * Math.PI;
						pxTargetSize = (float) Math.abs(xRight / Math.sin(angle) -
								bkHeight * m_size[1] / Math.tan(angle));
					} else {
						pxTargetSize = xRight;
					}
				} else {
					pxTargetSize = fixed;
				}
				float nextOffset = xOffset + fCharAdvance;
				// A char fits if it ends within the width less the ellipsis, plus the tolerance.
				// In vertical text every char after the first forces a break.
				if (!(nextOffset - (pxTargetSize - ellipsisSize) >
						tolerance(fCharAdvance)) &&
						(!isVert || itvCharacters <= 0)) {
					iCtr2++;
					xOffset = nextOffset;
					continue;
				}
				Size result;
				// If the first char of a segment overflows and may break (CJK, a break char, or
				// the very first char), the break goes before this segment.
				if (iCtr2 == 0 && ((!m_contentPage.isWordBreakOnly() &&
						isCjkChar(charcode)) ||
						isBreakChar(charcode) || itvCharacters < 1)) {
					atWhichIndex[0]--;
					if (sr.style.isSubscript() ||
							sr.style.isSuperscript()) {
						atWhichIndex[0]--;
					}
					// With no earlier segment, at least the first char stays on the line, or the
					// whole text if it has only one char.
					if (atWhichIndex[0] < 0) {
						if (iCtr2 + 1 >= tiny.length) {
							atWhichIndex[0] = 0;
							outerSize[0] = ((TextRun2)
									srs.get(atWhichIndex[0])).text.length();
						} else {
							atWhichIndex[0] = 0;
							outerSize[0] = tiny[iCtr2 + 1].index;
						}
						graphics[0].setWidth(xOffset);
						graphics[0].setHeight(bkHeight);
						return true;
					}
					outerSize[0] = ((TextRun2) srs.get(atWhichIndex[0])).text.length();
					graphics[0].setWidth(xOffset);
					result = graphics[0];
				} else if (itvPreBlock >= 0) {
					/* Take the last full word if we have it */
					atWhichIndex[0] = curElement;
					// The increment keeps the break char itself on this line.
					curEnd++;
					outerSize[0] = curEnd;
					graphics[0].setWidth(breakWidth);
					result = graphics[0];
				} else if (atWhichIndex[0] > 0) {
					/* The current segment goes to the next line as a whole */
					atWhichIndex[0]--;
					// This tells layoutLine to place the previous segment whole.
					outerSize[0] = Integer.MAX_VALUE;
					graphics[0].setWidth(xOffset);
					result = graphics[0];
				} else {
					/* Break inside the word */
					outerSize[0] = tiny[iCtr2].index;
					graphics[0].setWidth(xOffset);
					result = graphics[0];
				}
				result.setHeight(bkHeight);
				return true;
			}
		}
		// Everything fit, so the return is false and layoutLine places every segment on one line.
		graphics[0].setWidth(xOffset);
		graphics[0].setHeight(bkHeight);
		return false;
	}
}
