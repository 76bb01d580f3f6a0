package app.layout2;

import java.util.Objects;

class LetterNumbering extends FieldOptions {
    private char[] letters;
    private char terminator;

    LetterNumbering(char[] letterSet, char terminator, int ngay) {
        super(false, false, ngay);
        Objects.requireNonNull(letterSet, "letterSet");
        this.letters = letterSet;
        this.terminator = terminator;
    }

    private int indexOfLetter(String text) {
        if (text.length() != 1) {
            return -1;
        } else {
            for (int i = 0; i < this.letters.length; ++i) {
                if (this.letters[i] == text.charAt(0)) {
                    return i;
                }
            }

            return -1;
        }
    }

    @Override
    final String formatValue(int nfid) {
        return "\u0000" + this.terminator;
    }

    @Override
    final NameSpec findOption(String q) {
        if (q.length() >= 2 && q.charAt(1) == this.terminator) {
            for (int i = 0; i < this.letters.length; ++i) {
                if (q.charAt(0) == this.letters[i]) {
                    return new NameSpec(Character.toString(this.letters[i]), q.substring(0, 2));
                }
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    final String resolveValue(String value) {
        int idx = this.indexOfLetter(value);
        return idx != -1 && idx != this.letters.length - 1 ? Character.toString(this.letters[idx + 1]) : "";
    }

    @Override
    final boolean matchesName(String name) {
        return name.length() != 0 && name.charAt(0) == this.letters[0];
    }
}
