package app.layout2;

/**
 * Properties of an n-ary operator (m:naryPr), kind 21: the operator character, whether it grows
 * with its operand, where the limits go and which of them are hidden.
 */
final class IntegralStyle extends PropertyDefaults {

    @Override
    final int getKind() {
        return 21;
    }

    /** The operator character (m:chr), key 15045; the default is the integral sign U+222B. */
    final char getCharacter() {
        return (Character) this.getOrDefault(15045);
    }

    final void setCharacter(char value) {
        this.setOrRemove(15045, value, value != '\u222b');
    }

    /** Whether the operator grows with its operand (m:grow), key 15210. */
    final boolean isGrow() {
        return (Boolean) this.getOrDefault(15210);
    }

    final void setGrow(boolean value) {
        this.setOrRemove(15210, value, value);
    }

    /**
     * The limit location (m:limLoc), key 15510: 0 under and over, 1 as sub- and superscript, -1
     * (the default) left to the operator.
     */
    final int getLimitLocation() {
        return (Integer) this.getOrDefault(15510);
    }

    final void setLimitLocation(int value) {
        this.setOrRemove(15510, value, value != -1);
    }

    /** Whether the lower limit is hidden (m:subHide), key 15520. */
    final boolean isSubHide() {
        return (Boolean) this.getOrDefault(15520);
    }

    final void setSubHide(boolean value) {
        this.setOrRemove(15520, value, value);
    }

    /** Whether the upper limit is hidden (m:supHide), key 15530. */
    final boolean isSupHide() {
        return (Boolean) this.getOrDefault(15530);
    }

    final void setSupHide(boolean value) {
        this.setOrRemove(15530, value, value);
    }
}
