/*
 * Decides whether a line can break at a given position and collects the break adjustments found
 * along the way. lineFit resets its own copy of a cursor to the range start. scanBreaks then walks
 * that cursor span by span up to the target position, recording in a LevelCounter each span where
 * a break rule applies. The total of those adjustments feeds a chain of kinsoku checks that
 * decides whether the collected result or null is returned.
 */
package app.layout2;

import app.core.Casts;

final class TextWrapper2 {
    private NodeCursor cursor;

    TextWrapper2(NodeCursor cursor) {
        // Works on a copy, so the caller's cursor is never moved.
        this.cursor = new NodeCursor(cursor);
    }

    private static boolean breaksAt(Span node, int wordBreakWidth) {
        // A non-positive width never breaks. For tags other than 9217, only 10754 and 10782 break.
        // A 9217 span must not need kerning with the next span, and either its cached spacing must
        // exceed the width or endsWithHyphen must hold.
        if (wordBreakWidth <= 0) {
            return false;
        }

        int tagCode = node.getTagCode();
        if (tagCode != 9217) {
            return tagCode == 10754 || tagCode == 10782;
        }

        TextRun4 run = Casts.cast(node, TextRun4.class);
        return !run.needsKerningWithNext() && (run.getCachedSpacing() > wordBreakWidth || endsWithHyphen(run));
    }

    private static LevelCounter scanBreaks(NodeCursor cursor, ChunkIndex2 current, boolean xmlHost, boolean requireFootnote) {
        LevelCounter result = new LevelCounter();
        int prev = 29;
        Span candidate = cursor.current();
        boolean brokenOnCurrent = false;

        while (true) {
            int k;
            // Once the previous pass reached the target position, the category is 30, which runs
            // one last rule check and ends the loop.
            if (brokenOnCurrent) {
                k = 30;
            } else {
                k = PunctuationClassifier.categoryOf(cursor.current());
            }

            Span probe = cursor.current();
            Span end = current.getNode();
            boolean ended = probe == end && cursor.currentOffset() == current.getIndex();
            brokenOnCurrent = ended;
            boolean opticalBreak = true;
            if (!xmlHost) {
                opticalBreak = false;
            } else {
                opticalBreak = !cursor.current().getDocument().getSettings().getLineBreakOptions().isDisabled();
            }

            ColumnSpan breakRule = ConnectionTable.lookup(prev, k, opticalBreak, requireFootnote);
            // The rule applies to the span left just before, except on the final pass, where it
            // applies to the current span.
            Span source = k == 30 ? cursor.current() : candidate;
            if (source.getDocument().getSettings().getLineBreakOptions().isDisabled() && !ConnectionTable.isSymmetric(prev, k)) {
                breakRule = null;
            }

            if (breakRule != null) {
                int wordBreakWidth;
                if (prev == 24) {
                    // Example: width 400, pitch 100 and 3 characters give 400 - 25 * 3 = 325.
                    // Pitch is divided by 4 before multiplying, so pitch 102 also gives 25.
                    wordBreakWidth = source.getWidth() - source.getDocument().getCharacterPitch() / 4 * source.getCharCount();
                } else {
                    wordBreakWidth = breakRule.computeSpan(source.getDocument().getCharacterPitch());
                }

                if (breaksAt(source, wordBreakWidth)) {
                    result.addItem(source, breakRule.getSize(), wordBreakWidth);
                }
            }

            if (k == 30) {
                return result;
            }

            if (!brokenOnCurrent) {
                // Inside the target span the cursor steps one character at a time; before it, the
                // cursor jumps to the next visible span and remembers the span it left.
                if (cursor.current() == current.getNode()) {
                    cursor.advance();
                } else {
                    candidate = cursor.current();
                    cursor.moveTo((Span) cursor.current().getNext());
                }
            }

            prev = k;
        }
    }

    /**
     * Reads the last character of the run's text, so the text must be non-empty.
     */
    private static boolean endsWithHyphen(TextRun4 run) {
        return run.hasSameDirection(run.getText().charAt(run.getText().length() - 1));
    }

    final LevelCounter lineFit(ChunkIndex2 current, int currentChar, boolean hasEndOfLine, KinsokuRules kinsoku, boolean xmlHost, boolean breakAlways) {
        cursor.resetSpan();
        LevelCounter breakEffect = scanBreaks(cursor, current, xmlHost, breakAlways);
        int effectIdx = PunctuationClassifier.categoryOf(current.getNode());
        // Example: pitch 200 gives a limit of 100. With currentChar 150 and a total of 80, the
        // excess is 70, below the limit, so the line breaks if checkLeading passes and line
        // breaking is not disabled.
        int adjustedWidth = currentChar - breakEffect.getTotal();
        int width = (current.getNode().getDocument()).getCharacterPitch() / 2;
        NodeCursor testCursor = new NodeCursor(cursor);
        // testCursor stands one position before the scan's end and serves the checks on the
        // preceding span.
        testCursor.retreat();
        boolean lineBreak = false;
        if (adjustedWidth > 0) {
            if (kinsoku.checkLeading(cursor) && adjustedWidth < width && !current.getNode().getDocument().getSettings().getLineBreakOptions().isDisabled()) {
                lineBreak = true;
            }
        } else if (PunctuationClassifier.isMidCategory(effectIdx)) {
            lineBreak = kinsoku.checkTrailing(cursor) || currentChar <= width && !hasEndOfLine;
        } else if (cursor.current().isMarginCollapsible() && kinsoku.checkBoundary(cursor)) {
            lineBreak = false;
        } else if (testCursor.current().isMarginCollapsible() && kinsoku.checkBoundary(testCursor)) {
            lineBreak = true;
        } else if (!hasEndOfLine) {
            lineBreak = true;
        } else if (effectIdx == 25) {
            boolean b = testCursor.current() == current.getNode() || testCursor.current().getDisplayType() == current.getNode().getDisplayType();
            lineBreak = b;
        }

        return lineBreak ? breakEffect : null;
    }
}
