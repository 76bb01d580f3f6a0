/*
 * Keeps character display options in the inherited property store under fixed numeric keys. Each
 * setter passes a condition that setOrRemove uses to decide whether the value is stored or
 * dropped.
 */
package app.layout2;

final class CharOptions extends PropertyDefaults {
    @Override
    final int getKind() {
        return 6;
    }

    final void setHidden(boolean value) {
        setOrRemove(15210, value, !value);
    }

    final boolean isHidden() {
        // A missing 15210 entry also reads as hidden, which matches setHidden passing !value as
        // its condition.
        return get(15210) == null || (Boolean) this.getOrDefault(15210);
    }

    final char getHighlightChar() {
        return (Character) this.getOrDefault(15200);
    }

    final char getPrefixChar() {
        return (Character) this.getOrDefault(15190);
    }

    final char getSuffixChar() {
        return (Character) this.getOrDefault(15180);
    }

    final void setHighlightChar(char value) {
        setOrRemove(15200, value, value != '\u2502');
    }

    final void setPrefixChar(char value) {
        setOrRemove(15190, value, value != 0x29);
    }

    final void setSuffixChar(char value) {
        setOrRemove(15180, value, value != 0x28);
    }

    final void setSpacing(int value) {
        setOrRemove(15220, value, value != 0);
    }
}
