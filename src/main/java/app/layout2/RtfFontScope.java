package app.layout2;

/**
 * The associated-character state of one RTF group: which font slot a \f sets (\loch, \hich, \dbch,
 * or the right-to-left slot after \rtlch), whether the properties that follow are the
 * complex-script ones, and whether \ltrch or \rtlch has marked a direction in the group. A nested
 * group starts with a copy of its parent's scope.
 */
final class RtfFontScope {
    /**
     * The font kinds RtfControlHandler.applyStyleChange switches on; 0 is no explicit kind.
     */
    private static final int KIND_DOUBLE_BYTE = 1;
    private static final int KIND_RIGHT_TO_LEFT = 2;
    private static final int KIND_HIGH_ANSI = 3;
    private static final int KIND_LOW_ANSI = 4;

    private int fontKind;
    private boolean complexScript;
    private boolean fontSet;
    private boolean directionSet;

    RtfFontScope() {
    }

    RtfFontScope(RtfFontScope parent) {
        this.fontKind = parent.fontKind;
        this.complexScript = parent.complexScript;
        this.fontSet = parent.fontSet;
        this.directionSet = parent.directionSet;
    }

    final int getFontKind() {
        return this.fontKind;
    }

    final boolean isComplexScript() {
        return this.complexScript;
    }

    final void setComplexScript(boolean complexScript) {
        this.complexScript = complexScript;
    }

    /**
     * A \f has been read in this scope.
     */
    final void markFontSet() {
        this.fontSet = true;
    }

    /**
     * \ltrch: the following properties are the left-to-right ones.
     */
    final void setLeftToRight() {
        this.complexScript = false;
        if (this.fontKind == KIND_RIGHT_TO_LEFT) {
            this.fontKind = 0;
        }
    }

    /**
     * \rtlch: the following properties, and the font a \f names, are the right-to-left (complex
     * script) ones.
     */
    final void setRightToLeft() {
        this.complexScript = true;
        this.fontKind = KIND_RIGHT_TO_LEFT;
    }

    final void setLowAnsi() {
        this.fontKind = KIND_LOW_ANSI;
    }

    final void setHighAnsi() {
        this.fontKind = KIND_HIGH_ANSI;
    }

    final void setDoubleByte() {
        this.fontKind = KIND_DOUBLE_BYTE;
    }

    /**
     * True once \ltrch or \rtlch has marked a direction in this scope.
     */
    final boolean isSet() {
        return this.directionSet;
    }

    final void markSet() {
        this.directionSet = true;
    }

    /**
     * \plain: back to no explicit kind, left-to-right, nothing marked.
     */
    final void reset() {
        this.fontKind = 0;
        this.complexScript = false;
        this.fontSet = false;
        this.directionSet = false;
    }
}
