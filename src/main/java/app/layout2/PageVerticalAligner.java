/*
 * Picks one vertical alignment type for the lines of a block from their paragraph styles and,
 * unless the pick is 0, runs the matching aligner on the block. Type 2 takes priority wherever it
 * occurs, but only if ColumnBalancer2 says the lines can be balanced. Otherwise mixed types, or
 * lines that don't all fit, fall back to 0.
 */
package app.layout2;

import java.util.ArrayList;

final class PageVerticalAligner {
    private static int computeAlignment(BlockBox block) {
        ArrayList<BlockNode2> lines = block.collectLinesBetween((BlockNode2) block.getLastChild(), block.getLeadingLine());
        int firstAlignment = ((ParagraphProperties4) ((TextColumnLayout) ((BlockNode2) lines.get(0)).getColumnLayout())
                .getStyle()).getCellSpacing();
        // Check whether the first line has alignment type 2
        boolean first2 = firstAlignment == 2;

        boolean mixedAlignment = false;
        // Look for a line with alignment type 2 or for mixed alignments
        if (!first2) {
            // Scanning goes on after a mismatch is seen, so a type 2 later in the list still wins
            // over mixed types.
            for (BlockNode2 line : lines) {
                int alignment = ((ParagraphProperties4) ((TextColumnLayout) line.getColumnLayout())
                        .getStyle()).getCellSpacing();
                if (alignment == 2) {
                    first2 = true;
                    break;
                }
                if (firstAlignment != alignment) {
                    mixedAlignment = true;
                }
            }
        }

        // Decide which alignment type to use
        if (first2) {
            return ColumnBalancer2.canBalance(lines) ? 2 : 0;
        }
        if (mixedAlignment) {
            return 0;
        }
        return !PageAligner.allLinesFit(lines) ? 0 : firstAlignment;
    }

    static void alignPage(BlockBox block) {
        if (!block.isEmpty()) {
            int alignment = computeAlignment(block);
            if (alignment != 0) {
                createAligner(block, alignment).layout();
            }

        }
    }

    private static NodeLayoutBase createAligner(BlockBox block, int alignment) {
        // Types 1 and 3 share PageAligner, which is given the type; any other nonzero value
        // reaching here throws.
        switch (alignment) {
            case 1:
            case 3:
                return new PageAligner(block, alignment);
            case 2:
                return new ColumnBalancer2(block);
            default:
                throw new IllegalStateException("Unexpected PageVerticalAlignment type.");
        }
    }
}
