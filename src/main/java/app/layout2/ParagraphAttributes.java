package app.layout2;

import app.core.StringIndexMap2;

/**
 * The parameterless RTF paragraph keywords that select one value of a paragraph property, one
 * table per property. Each find method returns the keyword's value, or Integer.MIN_VALUE when the
 * keyword is not in its table.
 */
final class ParagraphAttributes {

	/** Alignment (1610): left, center, right, justified, distributed. */
	private static final String[] ALIGNMENTS_WORDS = {
			"\\ql", "\\qc", "\\qr", "\\qj", "\\qd"};
	private static final StringIndexMap2 alignments = new StringIndexMap2(ALIGNMENTS_WORDS);
	private static final int[] alignmentValues = { 0, 1, 2, 3, 4 };

	/** Font alignment (1510): hanging (top), center, roman (baseline), variable (bottom), auto. */
	private static final String[] FONT_ALIGNMENTS_WORDS = {
			"\\fahang", "\\facenter", "\\faroman", "\\favar", "\\faauto"};
	private static final StringIndexMap2 fontAlignments = new StringIndexMap2(FONT_ALIGNMENTS_WORDS);
	private static final int[] fontAlignmentValues = { 0, 1, 2, 3, 4 };

	/** Tab leader of the pending tab stop: dots, hyphens, underline, heavy line, middle dots. */
	private static final String[] TAB_LEADERS_WORDS = {
			"\\tldot", "\\tlhyph", "\\tlul", "\\tlth", "\\tlmdot"};
	private static final StringIndexMap2 tabLeaders = new StringIndexMap2(TAB_LEADERS_WORDS);
	private static final int[] tabLeaderValues = { 1, 2, 3, 4, 5 };

	/** Horizontal alignment of a frame (1290): left 1, center 2, right 3, inside 4, outside 5 (0 none). */
	private static final String[] FRAME_ALIGNMENTS_X_WORDS = {
			"\\posxl", "\\posxc", "\\posxr", "\\posxi", "\\posxo"};
	private static final StringIndexMap2 frameAlignmentsX = new StringIndexMap2(FRAME_ALIGNMENTS_X_WORDS);
	private static final int[] frameAlignmentXValues = { 1, 2, 3, 4, 5 };

	/** Vertical alignment of a frame (1300): inline, top, center, bottom, inside, outside. */
	private static final String[] FRAME_ALIGNMENTS_Y_WORDS = {
			"\\posyil", "\\posyt", "\\posyc", "\\posyb", "\\posyin", "\\posyout"};
	private static final StringIndexMap2 frameAlignmentsY = new StringIndexMap2(FRAME_ALIGNMENTS_Y_WORDS);
	private static final int[] frameAlignmentYValues = { 0, 1, 2, 3, 4, 5 };

	/** What a frame is positioned against vertically (1330): margin 0, page 1, paragraph 2. */
	private static final String[] FRAME_ANCHORS_Y_WORDS = {
			"\\pvmrg", "\\pvpg", "\\pvpara"};
	private static final StringIndexMap2 frameAnchorsY = new StringIndexMap2(FRAME_ANCHORS_Y_WORDS);
	private static final int[] frameAnchorYValues = { 0, 1, 2 };

	/** What a frame is positioned against horizontally (1320): column 2, margin 0, page 1. */
	private static final String[] FRAME_ANCHORS_X_WORDS = {
			"\\phcol", "\\phmrg", "\\phpg"};
	private static final StringIndexMap2 frameAnchorsX = new StringIndexMap2(FRAME_ANCHORS_X_WORDS);
	private static final int[] frameAnchorXValues = { 2, 0, 1 };

	/**
	 * Shading pattern of the paragraph (1460): the plain keywords are the thin stripes, the
	 * \\bgdk keywords the thick ones.
	 */
	private static final String[] SHADING_PATTERNS_WORDS = {
			"\\bgdkhoriz", "\\bgdkvert", "\\bgdkfdiag", "\\bgdkbdiag", "\\bgdkcross",
			"\\bgdkdcross", "\\bghoriz", "\\bgvert", "\\bgfdiag", "\\bgbdiag", "\\bgcross",
			"\\bgdcross"};
	private static final StringIndexMap2 shadingPatterns = new StringIndexMap2(SHADING_PATTERNS_WORDS);
	private static final int[] shadingPatternValues = { 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25 };

	/**
	 * Text flow of a frame (1480): left to right and top to bottom, top to bottom and right to
	 * left, bottom to top and left to right, and the two vertical variants.
	 */
	private static final String[] TEXT_FLOWS_WORDS = {
			"\\frmtxlrtb", "\\frmtxtbrl", "\\frmtxbtlr", "\\frmtxlrtbv", "\\frmtxtbrlv"};
	private static final StringIndexMap2 textFlows = new StringIndexMap2(TEXT_FLOWS_WORDS);
	private static final int[] textFlowValues = { 0, 1, 3, 4, 5 };

	private ParagraphAttributes() {
	}

	private static int find(StringIndexMap2 words, int[] values, String word) {
		int index = words.indexOf(word);
		return index < 0 ? Integer.MIN_VALUE : values[index];
	}

	/** The keyword of a value, or null when the table has none for it. */
	private static String wordOf(String[] words, int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return words[i];
			}
		}
		return null;
	}

	static String fontAlignmentWord(int value) {
		return wordOf(FONT_ALIGNMENTS_WORDS, fontAlignmentValues, value);
	}

	static String tabLeaderWord(int value) {
		return wordOf(TAB_LEADERS_WORDS, tabLeaderValues, value);
	}

	static String frameAlignmentXWord(int value) {
		return wordOf(FRAME_ALIGNMENTS_X_WORDS, frameAlignmentXValues, value);
	}

	static String frameAlignmentYWord(int value) {
		return wordOf(FRAME_ALIGNMENTS_Y_WORDS, frameAlignmentYValues, value);
	}

	static String frameAnchorYWord(int value) {
		return wordOf(FRAME_ANCHORS_Y_WORDS, frameAnchorYValues, value);
	}

	static String frameAnchorXWord(int value) {
		return wordOf(FRAME_ANCHORS_X_WORDS, frameAnchorXValues, value);
	}

	static String shadingPatternWord(int value) {
		return wordOf(SHADING_PATTERNS_WORDS, shadingPatternValues, value);
	}

	static String textFlowWord(int value) {
		return wordOf(TEXT_FLOWS_WORDS, textFlowValues, value);
	}

	static int findListLevel(String word) {
		return find(alignments, alignmentValues, word);
	}

	static int findListNumber(String word) {
		return find(fontAlignments, fontAlignmentValues, word);
	}

	static int findTabStop(String word) {
		return find(tabLeaders, tabLeaderValues, word);
	}

	static int findIndentLeft(String word) {
		return find(frameAlignmentsX, frameAlignmentXValues, word);
	}

	static int findIndentRight(String word) {
		return find(frameAlignmentsY, frameAlignmentYValues, word);
	}

	static int findIndentFirst(String word) {
		return find(frameAnchorsY, frameAnchorYValues, word);
	}

	static int findIndentHanging(String word) {
		return find(frameAnchorsX, frameAnchorXValues, word);
	}

	static int findFrameWidth(String word) {
		return find(shadingPatterns, shadingPatternValues, word);
	}

	static int findOutline(String word) {
		return find(textFlows, textFlowValues, word);
	}
}
