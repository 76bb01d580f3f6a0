/*
 * Reorders the spans of one line for bidirectional display and relinks them into a layout chain.
 * create passes the line's start and end span to layoutRun, which sorts spans into three buckets;
 * mergeGroups cuts the flow spans into direction ranges with groupRuns and splits those into
 * groups with groupRange, which asks BidiRunResolver for each measurable span's result. Groups
 * running against their parent's direction are emitted in reverse, and linkRun writes the final
 * order into the spans' layout links and the container's start and end. level, reversed and
 * enabled, set per call or instance, steer the comma, period and font adjustments made while
 * grouping.
 */
package app.layout2;

import app.core.ArrayUtils;
import app.core.BidiRunResolver;
import app.core.BidiTypes;
import app.core.CharClasses;
import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import app.core.PdfResource;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextStyle;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

final class ChainLayout {
	/**
	 * Paragraph level of the current container, set in layoutRun; level 1 turns on period
	 * localization in fixFont.
	 */
	private int level;

	/**
	 * Direction of the current container; decides where the non-flow runs go and whether
	 * mergeGroups reverses the whole line.
	 */
	private boolean reversed;

	public ChainLayout() {
	}

	/**
	 * Spans inside a FormulaRow (once one is met, or when startSpan is one) go to trailingRuns,
	 * spans marked as root to privateRuns, and the rest to flowRuns. When all three buckets are
	 * empty the end span alone is both first and last run and no links are written.
	 */
	private void layoutRun(Span startSpan, Span endSpan) {
		LayoutRun container = (LayoutRun) startSpan.getParent();
		this.level = container.getParagraphProperties().getLevel();
		this.reversed = container.isRightToLeft();
		ArrayList<Span> flowRuns = new ArrayList<>();
		ArrayList<Span> trailingRuns = new ArrayList<>();
		ArrayList<Span> privateRuns = new ArrayList<>();
		FormulaRow selectionRun = Casts.cast(startSpan, FormulaRow.class);
		Span currentRun = startSpan;
		// The loop stops only on reaching endSpan, so endSpan must be reachable from startSpan
		// through getNextSibling.
		while (currentRun != endSpan) {
			if (selectionRun == null) {
				selectionRun = Casts.cast(currentRun, FormulaRow.class);
			}
			if (selectionRun != null && selectionRun.containsChild(currentRun)) {
				Lists.addAndGetIndex(trailingRuns, currentRun);
			} else if (currentRun.isMarkedAsRoot()) {
				Lists.addAndGetIndex(privateRuns, currentRun);
			} else {
				Lists.addAndGetIndex(flowRuns, currentRun);
			}
			currentRun = (Span) currentRun.getNextSibling();
		}
		// A private-use end span is kept out of bidi grouping and appended after merging, so it
		// stays last in the chain.
		if (!CharClassifier2.isPrivateUseClass(endSpan.getTagCode())) {
			Lists.addAndGetIndex(flowRuns, endSpan);
		}
		if (flowRuns.size() > 0 || trailingRuns.size() > 0 || privateRuns.size() > 0) {
			ArrayList<Span> mergedRuns = mergeGroups(flowRuns, trailingRuns, privateRuns);
			if (CharClassifier2.isPrivateUseClass(endSpan.getTagCode())) {
				Lists.addAndGetIndex(mergedRuns, endSpan);
			}
			linkRun(mergedRuns, container, endSpan);
			this.firstRun = mergedRuns.get(0);
			this.lastRun = mergedRuns.get(mergedRuns.size() - 1);
			return;
		}
		CharClassifier2.isPrivateUseClass(endSpan.getTagCode());
		this.firstRun = endSpan;
		this.lastRun = endSpan;
	}

	static ChainLayout create(Span startSpan, Span endSpan) {
		ChainLayout chain = new ChainLayout();
		chain.layoutRun(startSpan, endSpan);
		return chain;
	}

	// Orders the runs visually: groups running against the group direction are emitted in reverse.
	private ArrayList<Span> mergeGroups(ArrayList<Span> flowRuns, ArrayList<Span> privateRuns,
			ArrayList<Span> trailingRuns) {
		ArrayList<Span> result = new ArrayList<>(flowRuns.size() + privateRuns.size() + trailingRuns.size());
		// Left to right, the non-flow runs lead the line; right to left they are added after the
		// flow groups by collectRuns and land in front after the final reversal.
		if (!this.reversed) {
			Lists.addAllFrom(result, trailingRuns);
			Lists.addAllFrom(result, privateRuns);
		}

		boolean currentDirection;
		// Within a group, members whose direction differs from the group's are buffered and
		// flushed in reverse when a member of the group's own direction arrives or the group ends.
		// Hidden members take the direction of the last visible member, or the group's at the
		// start. Example: a left-to-right group A (ltr), B (rtl), C (rtl), D (ltr) adds A, C, B,
		// D.
		for (ReversibleList<BidiRunGroup> group : this.groupRuns(flowRuns)) {
			ArrayList<ReversibleList<Span>> buffer = new ArrayList<>();
			currentDirection = group.isReversed();
			for (BidiRunGroup member : group) {
				if (!member.isHidden()) {
					currentDirection = member.isReversed();
				}
				if (currentDirection != group.isReversed()) {
					Lists.addAndGetIndex(buffer, member);
				} else {
					for (int i = buffer.size() - 1; i >= 0; --i) {
						Lists.addAllFrom(result, buffer.get(i));
					}
					buffer.clear();
					Lists.addAllFrom(result, member);
				}
			}

			for (int i = buffer.size() - 1; i >= 0; --i) {
				Lists.addAllFrom(result, buffer.get(i));
			}
		}

		if (this.reversed) {
			this.collectRuns(result, trailingRuns, privateRuns);
		}

		if (this.reversed) {
			// One reversal of the whole list turns the assembled order into right-to-left visual
			// order.
			Collections.reverse(result);
		}

		return result;
	}

	/**
	 * Sends the measurable runs from groupStart to groupEnd inclusive to BidiRunResolver and maps
	 * each run to the first TextStyle returned for it. indices records which run each compacted
	 * entry came from, and getWeight of a result is read as that entry's position. Example: for
	 * runs 4..7 where only 5 and 7 are measurable, indices is {5, 7}, so a result with weight 1
	 * maps to run 7. With no measurable run the map is empty.
	 */
	private static HashMap<Span, TextStyle> buildSplitMap(ArrayList<Span> runs, int groupStart, int groupEnd,
			boolean mergedDirection) {
		int span = groupEnd - groupStart + 1;
		int[] indices = new int[span];
		PdfResource[] resources = new PdfResource[span];
		int i = 0;
		int j = 0;
		for (; groupStart <= groupEnd; ++groupStart) {
			Span run = runs.get(groupStart);
			if (isMeasurable(run)) {
				boolean left = FeatureFlags.isStyleBitA(run.getSpanIndex());
				boolean right = FeatureFlags.isStyleBitB(run.getSpanIndex());
				String text = run.getTagCode() == 12803 ? "\t" : run.getText();
				resources[j] = new PdfResource(text, left, right);
				indices[j] = groupStart;
				++j;
			}
		}

		HashMap<Span, TextStyle> result = new HashMap<>();
		if (j > 0) {
			ArrayAccessor<PdfResource[]> accessor = new ArrayAccessor<>(resources);
			// The resource array was sized for the whole range; it is trimmed to the j filled
			// entries before resolving.
			ArrayUtils.arrayResize(accessor, j);
			PdfResource[] content = accessor.get();
			TextStyle[] results = BidiRunResolver.resolveRuns(content, mergedDirection, false, false);

			int index;
			TextStyle matchResult;
			for (int k = results.length; i < k; ++i) {
				matchResult = results[i];
				index = indices[matchResult.getWeight()];
				if (!result.containsKey(runs.get(index))) {
					MapUtil.add(result, runs.get(index), matchResult);
				}
			}
		}

		return result;
	}

	/**
	 * If no run in the range is measurable, the whole range becomes one group in the given
	 * direction. Otherwise each measured run is compared through shouldBreakGroup with the spacing
	 * and odd-style flag that opened the current group, and unmeasured runs stay in whichever
	 * group is open. Each measured run's layout flag is set to its odd-style flag.
	 */
	private ReversibleList<BidiRunGroup> groupRange(ArrayList<Span> runs, int startRun, int endRun, boolean direction) {
		HashMap<Span, TextStyle> splitMap = buildSplitMap(runs, startRun, endRun, direction);
		if (splitMap.size() == 0) {
			BidiRunGroup fallback = new BidiRunGroup(direction);
			for (int i = startRun; i <= endRun; ++i) {
				fallback.add(runs.get(i));
			}
			return new ReversibleList<>(fallback);
		}
		ReversibleList<BidiRunGroup> resultGroups = new ReversibleList<>(direction);
		Span previousStyleRun = null;
		int currentStart = -1;
		boolean currentFlag = false;
		boolean spaceKindState = false;

		for (int i = startRun; i <= endRun; ++i) {
			Span span = runs.get(i);
			if (splitMap.containsKey(span)) {
				boolean splitFlag = splitMap.get(span).isStyleOdd();
				int currentSpacing = splitMap.get(span).getSpacing();
				TextRun4 textRun = Casts.cast(span, TextRun4.class);

				// Single-character text runs may get a localized comma, and may take the font of
				// the previous measured run through fixFont.
				if (textRun != null && span.getText().length() == 1) {
					adjustComma(textRun, currentSpacing);
					if (previousStyleRun != null) {
						fixFont(textRun, currentSpacing, previousStyleRun, splitMap.get(previousStyleRun).getSpacing());
					}
				}

				if (currentStart == -1) {
					spaceKindState = isAlignKind(currentSpacing);
					// The first group begins at startRun, so unmeasured runs before the first
					// measured one belong to it.
					currentStart = startRun;
					currentFlag = splitFlag;
				} else if (shouldBreakGroup(currentSpacing, splitFlag, currentFlag, spaceKindState)) {
					resultGroups.add(new BidiRunGroup(runs, currentStart, i - currentStart, currentFlag, spaceKindState));
					spaceKindState = isAlignKind(currentSpacing);
					currentStart = i;
					currentFlag = splitFlag;
				}

				span.setLayoutEnabled(splitFlag);
				previousStyleRun = span;
			}
		}

		// The last open group always runs through endRun; at least one run was measured here, so
		// currentStart is set.
		resultGroups.add(new BidiRunGroup(runs, currentStart, endRun - currentStart + 1, currentFlag, spaceKindState));
		return resultGroups;
	}

	/**
	 * The comma is localized only when enabled is on and the given spacing is neither 0 nor an
	 * align kind (3 or 6).
	 */
	private void adjustComma(TextRun4 run, int prevSpacing) {
		char currentChar = run.getText().charAt(0);
		if (this.enabled && currentChar == 44 && !isAlignKind(prevSpacing) && prevSpacing != 0) {
			run.localizeComma();
		}

	}

	/**
	 * When this run and the previous measured run both have an align-kind spacing and this run's
	 * first character has bidi type 4 or 7, the run copies the previous run's font; at paragraph
	 * level 1 its period is localized too.
	 */
	private void fixFont(TextRun4 run, int spacing, Span previousStyleRun, int previousSpacing) {
		int k = BidiTypes.getType(run.getText().charAt(0));
		if (previousStyleRun != null && isAlignKind(previousSpacing) && isAlignKind(spacing) && isSpaceKind(k)) {
			matchFont(run, previousStyleRun.getDocument());
			if (this.level == 1) {
				run.localizePeriod();
			}
		}

	}

	/**
	 * Applies only when both styles have the same effective height. For a non-Arabic first
	 * character the reference style is copied if the font names differ; for an Arabic one the copy
	 * is set to Times New Roman, and nothing changes if the target already uses it.
	 */
	private static void matchFont(Span targetRun, RunStyle referenceDocument) {
		int targetCode = targetRun.getTagCode();
		String firstChar;
		if (targetCode == 9217) {
			firstChar = targetRun.getText();
			StringUtils3.isNotEmpty(firstChar);
		}

		boolean isArabic = CharClasses.isArabic(targetRun.getText().charAt(0));
		if (referenceDocument.getEffectiveHeight() == targetRun.getDocument().getEffectiveHeight()
				&& (!isArabic && !StringUtils2.equalsNullSafe(referenceDocument.getTextValue(),
						targetRun.getDocument().getTextValue())
						|| isArabic && !"Times New Roman".equals(targetRun.getDocument().getTextValue()))) {
			RunStyle copied = RunStyle.copyOf(referenceDocument);
			if (isArabic) {
				copied.setText("Times New Roman");
			}

			targetRun.setDocument(RunStyle.resolveOwner(copied));
			// The cached offset is reset after the run's style is replaced.
			targetRun.setCachedOffset(Integer.MIN_VALUE);
		}

	}

	/**
	 * The container's start and end become the first and last run. Each run is chained to its
	 * neighbours, with null at both ends, then the last run leads on to the span after previousEnd.
	 */
	private static void linkRun(ArrayList<Span> runs, LayoutRun container, Span previousEnd) {
		container.setStartRun(runs.get(0));
		container.setEndRun(runs.get(runs.size() - 1));
		Span previous;
		for (int i = 0; i < runs.size(); ++i) {
			Span current = runs.get(i);
			Span next = null;
			if (i < runs.size() - 1) {
				next = runs.get(i + 1);
			}

			previous = null;
			if (i > 0) {
				previous = runs.get(i - 1);
			}

			// The layout chain's previous link holds the span after (getFirstLayoutChild), its next
			// link the span before (getLastLayoutChild).
			current.setFirstLayoutChild(next);
			current.setLastLayoutChild(previous);
		}

		// Only the container's end run gets this forward link; with no span after previousEnd it
		// keeps the null set in the loop.
		if (previousEnd != null && (Span) previousEnd.getNextSibling() != null) {
			container.getEndRun().setFirstLayoutChild((Span) previousEnd.getNextSibling());
		}

		// Joins this chain to the end run of the preceding container.
		// (A line's getNextSibling is the line before it in the text, see ChartItem.)
		if ((LayoutRun) container.getNextSibling() != null) {
			LayoutRun previousContainer = (LayoutRun) container.getNextSibling();
			previousContainer.getEndRun().setFirstLayoutChild(container.getStartRun());
			container.getStartRun().setLastLayoutChild(previousContainer.getEndRun());
		}
	}

	/**
	 * Adds the non-flow runs of a right-to-left line before the final reversal. The first list is
	 * walked from its end down to the first ":" text or index 0, that run is added, then the runs
	 * before it in order. Example: a, ":", b, c gives c, b, ":", a, which the reversal turns back
	 * into a, ":", b, c.
	 */
	private void collectRuns(Collection<Span> result, ArrayList<Span> privateRuns, ArrayList<Span> trailingRuns) {
		if (privateRuns.size() > 0) {
			int i;
			for (i = privateRuns.size() - 1; !":".equals(privateRuns.get(i).getText()) && i > 0; --i) {
				result.add(privateRuns.get(i));
			}

			result.add(privateRuns.get(i));

			for (int j = 0; j < i; ++j) {
				result.add(privateRuns.get(j));
			}
		}

		if (trailingRuns.size() > 0) {
			// mergeGroups returns this list in display order; adding it backwards lets the line's
			// final reversal restore that order.
			ArrayList<Span> merged = mergeGroups(trailingRuns, new ArrayList<>(), new ArrayList<>());

			for (int k = merged.size() - 1; k >= 0; --k) {
				result.add(merged.get(k));
			}
		}

	}

	/**
	 * Decides whether a run with spacing i and odd flag j opens a new group, given the open
	 * group's flag k and whether it opened on an align kind. Such a group breaks at the first
	 * non-align run; otherwise an align-kind run joins a group whose flag is false, and any other
	 * run breaks only on a flag change. Example: open flag false, not special; spacing 3 stays,
	 * spacing 0 with flag true breaks.
	 */
	private static boolean shouldBreakGroup(int i, boolean j, boolean k, boolean prevSpecial) {
		boolean r = isAlignKind(i);
		if (prevSpecial) {
			return !r;
		} else if (r && !k) {
			return false;
		} else {
			return j != k;
		}
	}

	/**
	 * Each measurable run, or run tagged 25604, gives a direction: its own right-to-left flag, or
	 * the line direction for font align 5121 and for 25604 runs. A change of direction closes the
	 * range before the run. A 25604 run decides only while no range is open, and runs giving no
	 * direction stay in the open range.
	 */
	private ReversibleList<ReversibleList<BidiRunGroup>> groupRuns(ArrayList<Span> runs) {
		ReversibleList<ReversibleList<BidiRunGroup>> result = new ReversibleList<>(this.reversed);
		if (runs.size() == 0) {
			return result;
		} else {
			int groupStart = 0;
			boolean groupDirection = false;
			boolean active = false;

			for (int i = 0; i < runs.size(); ++i) {
				Span run = runs.get(i);
				boolean tabLayoutFlag = run.getTagCode() == 25604;
				if (isMeasurable(run) || tabLayoutFlag) {
					if (!tabLayoutFlag || !active) {
						boolean newDirection = run.getFontAlign() != 5121 && !tabLayoutFlag
								? run.isRightToLeftRun()
								: this.reversed;
						if (active && newDirection != groupDirection) {
							result.add(this.groupRange(runs, groupStart, i - 1, groupDirection));
							groupStart = i;
							groupDirection = newDirection;
						}

						if (!active) {
							groupDirection = newDirection;
							active = true;
						}
					}
				}
			}

			// The last range always reaches the final run; if no run gave a direction it uses
			// false.
			result.add(this.groupRange(runs, groupStart, runs.size() - 1, groupDirection));
			return result;
		}
	}

	/**
	 * Clears layout state on each run reachable from the container's first child through
	 * getNextLayoutNode, then drops the container's start and end runs.
	 */
	static void unlinkRun(LayoutRun containerRun) {
		Span run = (Span) containerRun.getFirstChild();

		while (run != null) {
			run.clearLayout();
			run = run.getNextLayoutNode();
		}

		containerRun.setStartRun(null);
		containerRun.setEndRun(null);
	}

	/**
	 * A run counts only when its tag is renderable or is 10754 or 12803 and its text is not empty.
	 */
	private static boolean isMeasurable(Span run) {
		boolean renderable = false;
		if (CharClassifier2.isRenderable(run.getTagCode()) || run.getTagCode() == 10754
				|| run.getTagCode() == 12803) {
			renderable = true;
		}

		return renderable && StringUtils3.isNotEmpty(run.getText());
	}

	private static boolean isSpaceKind(int k) {
		return k == 7 || k == 4;
	}

	private static boolean isAlignKind(int i) {
		return i == 3 || i == 6;
	}

	final Span getLastRun() {
		return this.lastRun;
	}

	final Span getFirstRun() {
		return this.firstRun;
	}

	/**
	 * Read once per instance; gates comma localization in adjustComma.
	 */
	private boolean enabled = FeatureFlags.defaultEnabled();

	/**
	 * Both ends are set by layoutRun and hold the first and last span of the new visual order.
	 */
	private Span lastRun;

	private Span firstRun;
}
