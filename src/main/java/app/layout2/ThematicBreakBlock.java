package app.layout2;

final class ThematicBreakBlock extends ContentNode2 {
    /**
     * Needs at least three non-space characters, all equal to the first character, with spaces
     * between them ignored. "- - -" passes and "-*-" fails. A marker that starts with a space
     * fails, because every non-space character then differs from the first.
     */
    private boolean isRuleLine() {
        if (this.getMarker().length() < 3) {
            return false;
        } else {
            int markerCount = 0;

            for (int i = 0; i < this.getMarker().length(); ++i) {
                char c = this.getMarker().charAt(i);
                if (c != ' ') {
                    if (c != this.getMarker().charAt(0)) {
                        return false;
                    }

                    ++markerCount;
                }
            }

            return markerCount >= 3;
        }
    }

    @Override
    final int getKind() {
        return 2;
    }

    @Override
    protected final boolean isSkippable(char c) {
        // Only the three rule characters and space are skippable.
        return c == '-' || c == '_' || c == '*' || c == ' ';
    }

    @Override
    final boolean matchesAt(String line, int index) {
        if (!this.parseText(line, index)) {
            return false;
        } else if (this.getBodyText().length() > 0) {
            return false;
        } else if (this.leadingWidth() > 3) {
            return false;
        } else {
            return this.isRuleLine();
        }
    }

    @Override
    final byte getType() {
        return 14;
    }

    @Override
    final void writeTo(DocumentRenderer renderer) {
        // The rule is appended between leaving and re-entering this block.
        renderer.exitBlock(this);
        // The rule is a horizontal line shape in the paragraph the break starts: a rectangle marked
        // VML o:hr (948) and o:hrstd (946), across the full width (o:hrpct, 915, in tenths of a
        // percent) and 1.5 pt high (917, twentieths of a point, applied by applyPendingHeight).
        ChartPart rule = renderer.getBuilder().insertEmptyShape();
        rule.setProperty(948, Boolean.TRUE);
        rule.setProperty(946, Boolean.TRUE);
        rule.setProperty(915, 1000);
        rule.setProperty(917, 30);
        renderer.enterBlock(this);
    }

    @Override
    final boolean canContain(ContentNode2 c) {
        return false;
    }
}
