/*
 * A kind-2 property set that stores an accent character under key 15040. Before storing, the
 * accent is clamped into the combining-diacritic ranges U+0300–U+036F and U+20D0–U+20EF, or kept
 * if it lies in the arrow or technical blocks.
 */
package app.layout2;

final class CombiningMark extends PropertyDefaults {
    private static boolean isArrowOrTechnical(char c) {
        return (c >= '\u2190' && c <= '\u21ff') || (c >= '\u2300' && c <= '\u23ff');
    }

    // Moves a character that lies outside the combining-mark ranges onto a range boundary.
    private static char clampDiacritic(char c) {
        if (c < '\u0300') {
            return '\u0300';
        } else if (c > '\u036f' && c < '\u20d0') {
            // Characters between the two diacritic ranges are split at U+121F. Lower ones clamp to
            // the end of the first range and higher ones to the start of the second.
            if (c < '\u121f') {
                return '\u036f';
            }
            return '\u20d0';
        } else if (c > '\u20ef' && !isArrowOrTechnical(c)) {
            // Above U+20EF, arrows and technical symbols keep their value. Anything else clamps to
            // U+20EF, including characters past U+23FF.
            return '\u20ef';
        } else {
            return c;
        }
    }

    static boolean isCombiningMark(char c) {
        var combining = c >= '\u0300' && c <= '\u036f'
            || c >= '\u20d0' && c <= '\u20ef'
            || isArrowOrTechnical(c);
        return combining;
    }

    @Override
    final int getKind() {
        return 2;
    }

    final char getAccent() {
        return (Character)this.getOrDefault(15040);
    }

    final void setAccent(char c) {
        char clamped = clampDiacritic(c);
        // The clamped value is compared, not the raw one, so any input that clamps to U+0302
        // passes false as the third argument.
        this.setOrRemove(15040, clamped, clamped != '\u0302');
    }
}
