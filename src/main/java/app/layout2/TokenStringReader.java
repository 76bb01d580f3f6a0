/*
 * Extracts one name from a token list. The name is an entry with value 0 and a non-empty name,
 * optionally preceded and followed by a single isTwelve token, and then ended by an isTwentyFour
 * token. Any other shape, a null list or an empty list gives null.
 */
package app.layout2;

import java.util.ArrayList;

final class TokenStringReader {
    private int index;
    private Mode current;
    private ArrayList<Mode> items;

    private TokenStringReader(ArrayList<Mode> items) {
        this.items = items;
    }

    /**
     * Stops at the list size. Once past the end, current reads as TWELVE_MODE, so the end of the
     * list behaves like one more isTwelve token.
     */
    private void advance() {
        if (this.index < this.items.size()) {
            this.index++;
            if (this.index < this.items.size()) {
                this.current = this.items.get(this.index);
            } else {
                this.current = Mode.TWELVE_MODE;
            }
        }
    }

    private void skipWhitespace() {
        if (this.current.isTwelve()) {
            advance();
        }
    }

    private String readString() {
        this.index = 0;
        if (this.items == null || 0 >= this.items.size()) {
            return null;
        }
        if (this.index < this.items.size()) {
            this.current = this.items.get(this.index);
        } else {
            this.current = Mode.TWELVE_MODE;
        }
        skipWhitespace();
        if (this.current.getValue() != 0) {
            return null;
        }
        String name = ((NamedEntry3) this.current).getName();
        if (name.length() == 0) {
            return null;
        }
        advance();
        skipWhitespace();
        if (this.current.isTwentyFour()) {
            return name;
        }
        return null;
    }

    static String read(ArrayList<Mode> items) {
        return new TokenStringReader(items).readString();
    }
}
