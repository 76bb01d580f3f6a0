/*
 * Walks a node range and concatenates node text into one string, with VisibilityFlags deciding how
 * hidden and styled content is treated. collect drives the walk, and updateNesting raises or
 * lowers a depth counter on nodes of types 22, 23 and 24. That happens while hidden handling is on
 * or the current field's kind is tracked. shouldSkip drops all text while the depth is above zero,
 * and onToken adds a composite's text when the walker reports token 4. Each static entry point
 * builds a fresh extractor, so no state carries over between calls.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringBuilders;

final class TextExtractor2 extends TextWalkerBase {
	/**
	 * Counts open nested regions; while it is above zero, every node's text is dropped.
	 */
	private int depth;
	private StringBuilder output = new StringBuilder();
	private VisibilityFlags options;
	
	private TextExtractor2(NodeRange range, VisibilityFlags flags) {
		super(range);
		this.options = flags;
	}
	
	/**
	 * Turns hidden handling on, so the marker nodes drive the nesting counter.
	 */
	static String extractWithOption(NodeRange range) {
		VisibilityFlags flags = new VisibilityFlags();
		flags.setHidden(true);
		return extract(range, flags);
	}
	
	static String extractDefault(NodeRange range) {
		return extract(range, new VisibilityFlags());
	}
	
	/**
	 * True only for a type-8 StyledBox that is the next block after the range's inline end node
	 * and matches one of the listed box kinds; such nodes add no text.
	 */
	private boolean isPlaceholder(Node2 node) {
		Node2 next = getRange().getEndPos().getNode();
		if (node.getNodeType() != 8)
			return false;
		if (!NodeUtils2.isInlineType(next.getNodeType()))
			return false;
		if (next.getNextBlock() != node)
			return false;
		StyledBox sp = (StyledBox)node;
		return sp.isChildOfRoot() ||
				sp.isInsideSubBlock() ||
				sp.isTableCell() ||
				sp.isTableRow() ||
				sp.isInsideFloat() ||
				sp.isSingleLine() ||
				sp.isInListContext();
	}
	
	private boolean isInHiddenContext() {
		FieldNode2 n = Casts.<FieldNode2>castOrNull(currentNode(), FieldNode2.class);
		if (n != null)
			return Flags.isTrackedKind(n.getKind());
		return false;
	}
	
	/**
	 * At depth zero, an end marker empties all collected text instead of going negative.
	 */
	private void endNesting() {
		if (depth > 0)
			depth--;
		else
			output.setLength(0);
	}
	
	private void pushDepth() {
		depth++;
	}
	
	private void updateNesting() {
		if (!options.isHidden() && !isInHiddenContext())
			return;

		switch (currentNode().getNodeType()) {
			case 22:
				pushDepth();
				break;
			case 23:
				if (!Flags.isFieldVisible((ElementNode2)currentNode()))
					endNesting();
				break;
			// A flagged marker that is not visible leaves the depth unchanged; every other marker
			// ends one level.
			case 24:
				FlaggedShape marker = (FlaggedShape)currentNode();
				if (marker.isFlagged() && !Flags.isFieldVisible(marker))
					break;

				endNesting();
				break;
		}

	}
	
	static String extractRange(Node2 start, boolean startFlag, Node2 end, boolean endFlag,
			VisibilityFlags flags) {
		return extract(new NodeRange(start, startFlag, end, endFlag), flags);
	}
	
	static String extractRangeWithOption(Node2 start, boolean startFlag, Node2 end, boolean endFlag, boolean hidden) {
		VisibilityFlags flags = new VisibilityFlags();
		flags.setHidden(hidden);
		return extractRange(start, startFlag, end, endFlag, flags);
	}
	
	static String extract(NodeRange range, VisibilityFlags flags) {
		TextExtractor2 extractor = new TextExtractor2(range, flags);
		try {
			return extractor.collect();
		}
		catch (Throwable t) {
			throw t;
		}
	}
	
	private String collect() {
		// The condition passed to advanceWhile is computed from the node current before each call.
		while (advanceWhile(!(currentNode() instanceof Comment))) {
			updateNesting();
			if (!(currentNode() instanceof Comment) && !shouldSkip())
				if (currentNode().isComposite()) {
					ContentNode4 content = (ContentNode4)currentNode();
					// a composite with children gives its text through them as the walk enters it
					if (!content.hasChildNodes() && !isPlaceholder(content))
						StringBuilders.appendIfNotNull(output, content.getText());
				} else {
					TextRunBase2 run = Casts.<TextRunBase2>castOrNull(currentNode(), TextRunBase2.class);
					// Text runs that carry any style are kept only when the visible option is set;
					// all other leaf nodes contribute their text.
					if (options.isVisible() || run == null || !run.hasAnyStyle())
						StringBuilders.appendIfNotNull(output, currentNode().getText());
				}
		}
		return output.toString();
	}
	
	private boolean shouldSkip() {
		if (depth > 0)
			return true;

		switch (currentNode().getNodeType()) {
			case 22:
			case 23:
			case 24:
				// With hidden handling on, the marker nodes themselves never add text.
				return options.isHidden() || isInHiddenContext();
		}

		return false;
	}
	
	@Override
	protected final void onToken(int token) {
		if (token != 4 || isPlaceholder(currentNode()))
			return;
		StringBuilders.appendIfNotNull(output, ((ContentNode4)currentNode()).getText());
	}
}
