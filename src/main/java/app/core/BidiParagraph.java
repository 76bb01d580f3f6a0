/*
 * Splits text into paragraphs at characters of direction type 10, then lays out each paragraph
 * bidirectionally and returns its text as runs tagged with embedding levels. A layout rewrites
 * text into decomposed, canonically reordered and recomposed form and picks the paragraph level.
 * It then builds one BidiChar per character with explicit embedding levels and resolves each
 * stretch of equal level through weak-type, neutral and implicit-level passes before grouping
 * characters into runs. The flags hasStrongRtl and hasBoundaryNeutral are set during reordering
 * and read by the weak-type pass, so reordering must come first. computeRuns post-processes the
 * runs and hands its list out, clearing the field so a later getRuns lays out again.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class BidiParagraph {
	/**
	 * Replaced by applyOrdering with the recomposed form, so every later pass and any repeated
	 * layout sees the rewritten text.
	 */
	private String text;
	/**
	 * Break characters that ended this paragraph in splitParagraphs; stays empty when the
	 * paragraph ended at the end of the input.
	 */
	private String lineBreak = "";
	/**
	 * Filled by buildRuns, reshaped by computeRuns, and set back to null once computeRuns returns
	 * it.
	 */
	private ArrayList<TextStyle> runs;
	/**
	 * Set by detectBaseLevel; keeps its previous value, initially 0, when no decisive character is
	 * found.
	 */
	private byte paragraphLevel;
	/**
	 * One entry per character of text, built by resolveLevels; the later passes rewrite types and
	 * levels in place.
	 */
	private BidiChar[] chars;
	private boolean hasStrongRtl;
	private boolean hasBoundaryNeutral;

	/**
	 * Type set that findRunEnd uses in the W5 pass to span consecutive type-5 characters.
	 */
	private int[] isolateTypes = { 5 };
	/**
	 * Types that resolvePairs treats as one neutral sequence.
	 */
	private int[] overrideTypes = { 10, 11, 12, 13 };

	/**
	 * A value of -1 means the paragraph level is detected from the text; any other value is cast
	 * to byte and used directly.
	 */
	private int baseLevel;
	/**
	 * When non-null, receives the resolved characters before runs are built.
	 */
	private FontTableVisitor listener;

	public BidiParagraph(String pattern, int baseLevel, FontTableVisitor listener) {
		this.text = pattern;
		this.baseLevel = baseLevel;
		this.listener = listener;
	}

	/**
	 * Decomposes each character, then inserts each non-starter behind any preceding characters of
	 * higher combining class. For example, a class-220 mark arriving after a class-230 mark is
	 * placed before it. Equal classes keep their order, and the scan stops at a class-0 character,
	 * so marks never cross a starter.
	 */
	private char[] orderChars(boolean normalize) {
		StringBuilder output = new StringBuilder();
		StringBuilder buffer = new StringBuilder();
		// These flags are recomputed from the text and its decompositions and let resolveWeakTypes
		// skip W1 and W3.
		hasStrongRtl = false;
		hasBoundaryNeutral = false;
		for (int i = 0; i < text.length(); ++i) {
			int cDir = UnicodeData.getDirection(text.charAt(i));
			// Only the original characters are tested for types 2 and 6, while type 8 is also
			// tested on every decomposed character.
			hasStrongRtl |= (cDir == 2) || (cDir == 6);
			hasBoundaryNeutral |= (cDir == 8);
			buffer.setLength(0);
			decompose(normalize, text.charAt(i), buffer);
			for (int j = 0; j < buffer.length(); ++j) {
				char k = buffer.charAt(j);
				hasBoundaryNeutral |= (UnicodeData.getDirection(k) == 8);
				int q = UnicodeData.getCombiningClass(k);
				int p = output.length();
				if (q != 0) {
					while (p > 0 && UnicodeData.getCombiningClass(output.charAt(p - 1)) > q) {
						p--;
					}
				}
				if (output.length() == p) {
					output.append(k);
				} else {
					output.insert(p, k);
				}
			}
		}
		return output.toString().toCharArray();
	}

	/**
	 * Maps an even level to 0 and an odd level to 1; for example, level 3 gives 1.
	 */
	private static int directionOf(int level) {
		if ((level & 1) == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * The first pass assigns each character its type and the level in force, tracking explicit
	 * embeddings on stacks. The second pass splits the characters into stretches of equal level
	 * and resolves each stretch using start and end directions derived from the neighbouring
	 * levels.
	 */
	private void resolveLevels(boolean breaks) {
		chars = new BidiChar[text.length()];
		// dir is the current embedding level; push2 is the override state: 0 for none, 1 to force
		// type 1, and 2 to force type 0.
		int dir = paragraphLevel, push2 = 0;
		// stack keeps saved override states and stack2 keeps saved levels; both are pushed and
		// popped together, so they always have the same depth.
		IntStack stack = new IntStack();
		ByteList stack2 = new ByteList();
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			BidiChar t = new BidiChar();
			t.setType(UnicodeData.getDirection(c));
			t.setChar(c);
			chars[i] = t;
			if (c == 0x202B || c == 0x202E) {
				// RLE, RLO: next odd level
				t.setLevel(dir & 0xFF);
				// From level 60 upward the push is skipped, so nesting stops and the level stays
				// as it is.
				if ((dir & 0xFF) >= 60) {
					continue;
				}
				stack2.add((byte) dir);
				stack.push(push2);
				// Next odd level: from 0, incrementing gives 1 and OR-ing with 1 keeps 1; from 1,
				// incrementing gives 2 and OR-ing with 1 gives 3.
				dir++;
				dir = (byte) ((byte) dir | 1);
				push2 = c == 0x202E ? 1 : 0;
			} else if (c == 0x202A || c == 0x202D) {
				// LRE, LRO: next even level
				t.setLevel(dir & 0xFF);
				if ((dir & 0xFF) >= 60) {
					continue;
				}
				stack2.add((byte) dir);
				stack.push(push2);
				// Next even level: 0 gives (0|1)+1 = 2, 1 gives 2, and 2 gives 4.
				dir = (byte) ((byte) (dir | 1) + 1);
				push2 = c == 0x202D ? 2 : 0;
			} else if (c == 0x202C) {
				// The pop character keeps the level in force before it; with empty stacks it
				// changes nothing.
				t.setLevel(dir & 0xFF);
				if (stack2.size() > 0) {
					dir = stack2.get(stack2.size() - 1);
					stack2.removeAt(stack2.size() - 1);
					push2 = stack.pop();
				}
			} else {
				t.setLevel(dir & 0xFF);
				// Characters of type 9 keep their own type even under an override.
				if (t.getType() != 9) {
					// directional override in effect
					if (push2 == 2) {
						t.setType(0);
					} else if (push2 == 1) {
						t.setType(1);
					}
				}
			}
		}

		// Starting from the paragraph level lets the first stretch compare its level against the
		// paragraph level.
		int prevDir = paragraphLevel & 255;
		int runStart = 0;
		int lastDir;
		while (runStart < text.length()) {
			dir = chars[runStart].getLevel();
			// The start direction comes from the higher of the two levels; for example, paragraph
			// level 0 followed by a stretch at level 1 gives max 1, so the start direction is 1.
			int sos = directionOf(Math.max(prevDir, dir));
			int runEnd = runStart + 1;
			while (runEnd < text.length() && chars[runEnd].getLevel() == dir) {
				++runEnd;
			}
			// The last stretch takes its end direction from the paragraph level.
			lastDir = runEnd < text.length() ? chars[runEnd].getLevel()
					: paragraphLevel & 255;
			int eos = directionOf(Math.max(lastDir, dir));
			// The pass order matters, because each pass reads the types the previous one wrote.
			resolveWeakTypes(runStart, runEnd, sos, eos);
			resolvePairs(runStart, runEnd, sos, eos, dir);
			resolveExplicit(runStart, runEnd, dir);
			runStart = runEnd;
			prevDir = dir;
		}
		buildRuns();
	}

	/**
	 * After this call, indices into chars refer to the rewritten text, not the caller's original
	 * string.
	 */
	private void applyOrdering(boolean normalize) {
		char[] chars = orderChars(normalize);

		text = composeChars(chars);
	}

	/**
	 * buffer[z] holds the last starter, and prior is the character that the next character may
	 * combine with. A combination is kept only if the composite has decomposition type 0, is not
	 * U+FFFF, and is not blocked, meaning the character's class exceeds the last uncombined class
	 * q or q is 0. For example, a starter followed by a mark that composes leaves only the
	 * composite at buffer[0], and p does not advance.
	 */
	private static String composeChars(char[] chars) {
		if (chars.length == 0) {
			return "";
		}
		int p = -1;
		char[] buffer = new char[chars.length];
		buffer[++p] = chars[0];
		char prior = chars[0];
		int q = UnicodeData.getCombiningClass(prior);
		// A leading non-starter sets q to 256, so nothing combines until a starter arrives.
		if (q != 0) {
			q = 256;
		}
		int z = 0;
		for (int i = 1; i < chars.length; ++i) {
			char c = chars[i];
			int w = UnicodeData.getCombiningClass(c);
			char intermediate = UnicodeData.compose(prior, c);
			if (UnicodeData.getDecompositionType(intermediate) == 0 && intermediate != '\uFFFF' && ((w > q) || q == 0)) {
				prior = intermediate;
				buffer[z] = intermediate;
			} else {
				q = w;
				if (q == 0) {
					prior = c;
					// An uncombined starter becomes the new combining target.
					z = p + 1;
				}
				buffer[++p] = c;
			}
		}

		return new String(buffer, 0, p + 1);
	}

	/**
	 * Paragraph text excludes the break characters, and a CR immediately followed by LF is kept
	 * together as one break string. The final characters form a paragraph even without a trailing
	 * break. An empty input gives an empty list.
	 */
	public static ArrayList<BidiParagraph> splitParagraphs(String text,
			ParagraphSplitter splitter, FontTableVisitor listener) {
		ArrayList<BidiParagraph> blocks = new ArrayList<BidiParagraph>();
		StringBuilder sb = new StringBuilder();
		String str = "";
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			int dir = UnicodeData.getDirection(c);
			if (dir == 10) {
				String fd = StringUtils2.appendChar(str, c);
				str = fd;
				if (i + 1 < text.length() && text.charAt(i) == '\r'
						&& text.charAt(i + 1) == '\n') {
					char d = text.charAt(i + 1);
					str = StringUtils2.appendChar(str, d);
					i++;
				}
			} else {
				sb.append(c);
			}
			if (!"".equals(str) || i + 1 == text.length()) {
				String ftext = sb.toString();
				// The splitter picks each level from the blocks already built; without a splitter,
				// -1 means the level is detected later.
				int level = splitter != null ? splitter.split(blocks, ftext) : -1;
				BidiParagraph token = new BidiParagraph(ftext, level, listener);
				token.lineBreak = str;
				blocks.add(token);
				sb.setLength(0);
				str = "";
			}
		}
		return blocks;
	}

	/**
	 * In an even stretch, type 1 rises by 1 and types 6 and 3 rise by 2; in an odd stretch, types
	 * 0, 6 and 3 rise by 1. For example, a type-6 character at level 0 ends at level 2.
	 */
	private void resolveExplicit(int runStart, int runEnd, int dir) {
		int embeddingDirection = dir & 1;
		if (embeddingDirection == 0) {
			for (int i = runStart; i < runEnd; ++i) {
				int typCur = chars[i].getType();
				if (typCur == 1) {
					chars[i].setLevel(chars[i].getLevel() + 1);
				} else if (typCur == 6 || typCur == 3) {
					chars[i].setLevel(chars[i].getLevel() + 2);
				}
			}
		} else {
			for (int i = runStart; i < runEnd; ++i) {
				int typCur = chars[i].getType();
				if (typCur == 0 || typCur == 6 || typCur == 3) {
					chars[i].setLevel(chars[i].getLevel() + 1);
				}
			}
		}
	}

	private void resolveWeakTypes(int runStart, int runEnd, int sos, int eos) {
		if (hasBoundaryNeutral) {
			// W1 NSM
			int v = sos;
			// Each type-8 character takes the type of the character before it, or the start
			// direction at the beginning of the stretch.
			for (int i = runStart; i < runEnd; ++i) {
				int typCur = chars[i].getType();
				if (typCur == 8) {
					chars[i].setType(v);
				} else {
					v = typCur;
				}
			}
		}
		// W2 EN
		int lastStrong = 3;
		// Type 3 becomes 6 when the last of types 0, 1 and 2 seen was type 2; the value 3 means
		// the character is left unchanged.
		for (int i = runStart; i < runEnd; ++i) {
			int typCur = chars[i].getType();
			if (typCur == 0 || typCur == 1) {
				lastStrong = 3;
			} else if (typCur == 2) {
				lastStrong = 6;
			} else if (typCur == 3) {
				chars[i].setType(lastStrong);
			}
		}
		if (hasStrongRtl) {
			// W3 AL
			for (int i = runStart; i < runEnd; ++i) {
				if (chars[i].getType() == 2) {
					chars[i].setType(1);
				}
			}
		}

		// W4 ES CS
		for (int i = runStart + 1; i < runEnd - 1; ++i) {
			// The loop bounds skip the first and last characters, so both neighbours always exist.
			if (chars[i].getType() == 4 || chars[i].getType() == 7) {
				int preví = chars[i - 1].getType();
				int suční = chars[i + 1].getType();
				if (preví == 3 && suční == 3) {
					chars[i].setType(3);
				} else if (chars[i].getType() == 7 && preví == 6
						&& suční == 6) {
					chars[i].setType(6);
				}
			}
		}
		// W5 ET
		for (int i = runStart; i < runEnd; ++i) {
			// A span of type-5 characters becomes type 3 when preceded by type 3, or when it is
			// not preceded by type 3 but followed by type 3 or by an end direction of 3.
			if (chars[i].getType() != 5) {
				continue;
			}
			int end = findRunEnd(i, runEnd, isolateTypes);
			int prev = sos;
			if (i != runStart) {
				prev = chars[i - 1].getType();
			}
			if (prev != 3) {
				prev = eos;
				if (end != runEnd) {
					prev = chars[end].getType();
				}
			}
			if (prev == 3) {
				setLevels(i, end, 3);
			}
			// Jumping to end skips the span; chars[end] is not type 5, so nothing is missed.
			i = end;
		}

		// W6 ET CS ES
		for (int i = runStart; i < runEnd; ++i) {
			int typCur = chars[i].getType();
			// Leftover types 4, 5 and 7 become 13, so resolvePairs treats them as neutrals.
			if (typCur == 4 || typCur == 5 || typCur == 7) {
				chars[i].setType(13);
			}
		}
		// W7
		lastStrong = sos == 0 ? 0 : 3;
		// Type 3 becomes 0 when the last type 0 or type 1 seen, or the start direction, was 0; for
		// example, a start direction of 0 followed by type 3 gives 0.
		for (int i = runStart; i < runEnd; ++i) {
			int typCur = chars[i].getType();
			if (typCur == 1) {
				lastStrong = 3;
			} else if (typCur == 0) {
				lastStrong = 0;
			} else if (typCur == 3) {
				chars[i].setType(lastStrong);
			}
		}
	}

	private void resolvePairs(int runStart, int runEnd, int sos, int eos, int dir) {
		// neutrals take the direction of equal neighbours, else the embedding direction
		for (int i = runStart; i < runEnd; ++i) {
			int typCur = chars[i].getType();
			if (typCur == 12 || typCur == 13 || typCur == 10 || typCur == 11) {
				int end = findRunEnd(i, runEnd, overrideTypes);
				int before;
				if (i == runStart) {
					before = sos;
				} else {
					before = chars[i - 1].getType();
					// Neighbours of type 6 or 3 count as type 1 on both sides.
					if (before == 6 || before == 3) {
						before = 1;
					}
				}
				int after;
				if (end == runEnd) {
					after = eos;
				} else {
					after = chars[end].getType();
					if (after == 6 || after == 3) {
						after = 1;
					}
				}
				// For example, type 1 before and type 3 after both count as 1, so the whole
				// sequence becomes 1.
				if (before != after) {
					before = directionOf(dir);
				}
				setLevels(i, end, before);
				i = end;
			}
		}
	}

	/**
	 * Returns the index of the first character at or after startPos whose type is not in types, or
	 * runEnd if there is none. For example, with types {5} and types 5, 5, 3 starting at startPos,
	 * the result is startPos+2.
	 */
	private int findRunEnd(int startPos, int runEnd, int[] types) {
		int finish = startPos - 1;
		loop: while (++finish < runEnd) {
			boolean fMoved = false;
			int typCur = chars[finish].getType();
			for (int i = 0; i < types.length && !fMoved; ++i) {
				if (typCur == types[i]) {
					fMoved = true;
				}
			}
			if (!fMoved) {
				break loop;
			}
		}
		return finish;
	}

	/**
	 * Sets the type of each character in the half-open range [start, finish) to the given value.
	 */
	private void setLevels(int start, int finish, int embeddingDirection) {
		for (int i = start; i < finish; ++i) {
			chars[i].setType(embeddingDirection);
		}
	}

	/**
	 * Expands decompositions recursively, so nested decompositions are fully expanded.
	 */
	private static void decompose(boolean normalize, char c, StringBuilder buffer) {
		String decomposition = UnicodeData.getDecomposition(c);
		if (decomposition == null) {
			buffer.append(c);
			return;
		} else if (normalize && UnicodeData.getDecompositionType(c) != 0) {
			// With normalize set, only characters whose decomposition type is 0 are expanded.
			buffer.append(c);
			return;
		}
		for (int i = 0; i < decomposition.length(); ++i) {
			decompose(normalize, decomposition.charAt(i), buffer);
		}
	}

	/**
	 * Notifies the listener first, then groups consecutive characters of equal level into runs,
	 * leaving out the listed explicit-format characters.
	 */
	private void buildRuns() {
		if (listener != null) {
			listener.visit(this, chars);
		}
		StringBuilder buffer = new StringBuilder();
		runs = new ArrayList<TextStyle>();
		int lastLevel = -1;
		for (int i = 0; i < chars.length; ++i) {
			if ("\u200f\u202b\u202e\u200e\u202a\u202d\u202c".indexOf(chars[i].getChar()) != -1) {
				continue;
			}
			if (chars[i].getLevel() != lastLevel || lastLevel == -1) {
				if (lastLevel != -1) {
					runs.add(new TextStyle(buffer.toString(), lastLevel));
				}
				buffer.setLength(0);
				lastLevel = chars[i].getLevel();
			}
			buffer.append(chars[i].getChar());
		}
		// With no characters left, this adds one empty run with level -1.
		runs.add(new TextStyle(buffer.toString(), lastLevel));
	}

	/**
	 * The first character of type 1 or 2 sets level 1, a type-0 character stops the scan, and any
	 * other type is skipped.
	 */
	private void detectBaseLevel() {
		if (this.baseLevel != -1) {
			this.paragraphLevel = (byte) this.baseLevel;
			return;
		}
		for (int i = 0; i < text.length(); ++i) {
			int c = UnicodeData.getDirection(text.charAt(i));
			if (c == 1 || c == 2) {
				paragraphLevel = 1;
				return;
			}
			if (c == 0) {
				return;
			}
		}
	}

	/**
	 * applyOrdering must run before the later steps, because it sets the text and the flags they
	 * read.
	 */
	private void runLayout(boolean normalize) {
		applyOrdering(normalize);
		detectBaseLevel();
		resolveLevels(false);
	}

	public final byte getLevel() {
		return this.paragraphLevel;
	}

	/**
	 * Lays out with normalization, marks numeric runs, adjusts their levels, merges neighbours,
	 * and reorders when the parity of the lowest level differs from direction.
	 */
	public final ArrayList<TextStyle> computeRuns(boolean direction) {
		runLayout(true);
		updateRunFlags();
		assignBoundaryLevels();
		mergeRuns();
		boolean reversed = false;
		if (runs.size() > 1) {
			int dir = runs.get(0).getStyle();
			for (int i = 1; i < runs.size(); ++i) {
				dir = Math.min(dir, runs.get(i).getStyle());
			}
			// For example, levels 1 and 2 give a minimum of 1, which is odd, so reversed is true;
			// with direction false, the runs are reordered.
			reversed = ((dir % 2) == 1);
			if (reversed != direction) {
				reverseOddRuns();
			}
		}
		ArrayList<TextStyle> output = runs;
		runs = null;
		return output;
	}

	/**
	 * Joins adjacent runs that share a level and an isFullyStyled flag into a new TextStyle built
	 * from the joined text and the level only.
	 */
	private void mergeRuns() {
		if (runs.size() <= 1) {
			return;
		}
		ArrayList<TextStyle> output = new ArrayList<TextStyle>(runs.size());
		int dir = runs.get(0).getStyle();
		boolean isItalic = runs.get(0).isFullyStyled();
		int repeats = 0;

		int runStart = 0;
		// The extra pass at i == runs.size() uses newDir -1 to flush the last group.
		for (int i = 0; i <= runs.size(); ++i) {
			int newDir = -1;
			if (i < runs.size()) {
				newDir = runs.get(i).getStyle();
			}
			boolean sameItalic = false;
			if (i < runs.size() && runs.get(i).isFullyStyled()) {
				sameItalic = true;
			}
			if (newDir != dir || sameItalic != isItalic) {
				if (repeats == 1) {
					output.add(runs.get(runStart));
				} else {
					StringBuilder str = new StringBuilder();
					for (int q = runStart; q < runStart + repeats; ++q) {
						StringAppender.appendIfNotNull(str,
								runs.get(q).getTitle());
					}
					output.add(new TextStyle(str.toString(), dir));
				}
				runStart = i;
				dir = newDir;
				isItalic = sameItalic;
				repeats = 0;
			}
			repeats++;
		}
		runs = output;
	}

	/**
	 * Marks a run as italic when it has at least one character of type 3 or 6 and every other
	 * character is one of , . : or U+060C or + - /. Marks it as underlined when + - or / appears.
	 * For example, "12.5" is italic only, "1-2" is both, and "a1" is neither.
	 */
	private void updateRunFlags() {
		for (TextStyle run : runs) {
			boolean loop = false, hasDigit = false, hasNonDigit = false, uScore = false;
			for (int i = 0; i < run.getTitle().length(); ++i) {
				char c = run.getTitle().charAt(i);
				int q = UnicodeData.getDirection(c);
				if (q != 3 && q != 6) {
					if (c == '+' || c == '-' || c == '/') {
						uScore = true;
					} else {
						if (!(c == ',' || c == '.' || c == ':' || c == 0x60C)) {
							hasNonDigit = true;
						}
					}
				} else {
					hasDigit = true;
				}
			}
			if (hasDigit && !hasNonDigit) {
				loop = true;
			}
			run.setItalic(loop);
			run.setUnderlined(uScore);
		}
	}

	/**
	 * The new level is the larger of min(neighbour level, own level) taken over both neighbours,
	 * so it can only go down. For example, levels 2, 4 (italic) and 1 give max(2, 1) = 2. A lone
	 * run has both values at -1 and is skipped.
	 */
	private void assignBoundaryLevels() {
		for (int i = 0; i < runs.size(); ++i) {
			TextStyle run = runs.get(i);
			if (!run.isItalic()) {
				continue;
			}
			int prev = -1;
			int next = -1;
			if (i > 0) {
				prev = Math.min(runs.get(i - 1).getStyle(), run.getStyle());
			}
			if (i + 1 < runs.size()) {
				next = Math.min(runs.get(i + 1).getStyle(), run.getStyle());
			}
			int q = Math.max(prev, next);
			if (q < 0 || q == run.getStyle()) {
				continue;
			}
			TextStyle rn = new TextStyle(run.getTitle(), q);
			rn.setItalic(run.isItalic());
			rn.setUnderlined(run.isUnderlined());
			runs.set(i, rn);
		}

	}

	/**
	 * Groups consecutive runs by level parity, appends each group in reverse, then reverses the
	 * whole list, which reverses the group order and restores the order inside each group. For
	 * example, a, b (odd) followed by c (even) gives b, a, c and then c, a, b.
	 */
	private void reverseOddRuns() {
		if (runs.size() <= 1) {
			return;
		}
		ArrayList<TextStyle> output = new ArrayList<TextStyle>(runs.size());
		boolean sign = runs.get(0).isStyleOdd();
		int repeats = 0;
		int runStart = 0;
		for (int i = 0; i <= runs.size(); ++i) {
			boolean newSign;
			if (i < runs.size()) {
				newSign = runs.get(i).isStyleOdd();
			} else {
				// The sentinel flips the parity so the final group is flushed.
				newSign = !sign ? true : false;
			}
			if (newSign != sign) {
				sign = newSign;
				for (int j = runStart + repeats - 1; j >= runStart; --j) {
					TextStyle top = runs.get(j);
					Lists.addAndGetIndex(output, top);
				}
				repeats = 1;
				runStart = i;
			} else {
				repeats++;
			}
		}
		Collections.reverse(output);
		runs = output;
	}

	public final String getLineBreak() {
		return lineBreak;
	}

	/**
	 * Uses the same direction-10 test that splitParagraphs breaks on.
	 */
	public static boolean hasLineBreak(String text) {
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			int dir = UnicodeData.getDirection(c);
			if (dir == 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lays out without normalization only while runs is null, which is before computeRuns runs or
	 * after it has handed its list out.
	 */
	public final Collection<TextStyle> getRuns() {
		if (runs == null) {
			runLayout(false);
		}
		return runs;
	}
}
