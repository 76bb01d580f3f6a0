/*
 * Orders strings without regard to letter case, shared through the INSTANCE comparator. Null sorts
 * before any string, and every non-null argument is cast to String.
 */
package app.font.cff;

import app.text.codec.CharCase;

import java.util.Comparator;

public class TextComparator implements Comparator {
    public static final Comparator INSTANCE;

    static {
        INSTANCE = new TextComparator();
    }

    private TextComparator() {
    }

    @Override
    public int compare(Object o, Object o1) {
        // Identical references, including two nulls, compare equal before any cast.
        if(o == o1) {
            return 0;
        }
        if(o == null) {
            return -1;
        }
        if(o1 == null) {
            return 1;
        }
        int index = 0;
        String s = (String)o;
        String s1 = (String)o1;
        int length = s.length();
        int length1 = s1.length();
        int index1 = 0;
        while(index < length && index1 < length1) {
            int ch = s.charAt(index);
            int ch1 = s1.charAt(index1);
            // ASCII fast path: fold lower case letters to upper case
            if((ch1 | ch) <= 127) {
                if(ch >= 97 && ch <= 0x7A) {
                    ch ^= 0x20;
                }
                if(ch1 >= 97 && ch1 <= 0x7A) {
                    ch1 ^= 0x20;
                }
                if(ch != ch1) {
                    return ch - ch1;
                }
            }
            else if(ch != ch1) {
                // Case mapping runs only when the chars differ. Both are upper-cased and then
                // lower-cased, and only a difference that survives both steps decides the order.
                char upper = CharCase.toUpper(((char)ch));
                char upper1 = CharCase.toUpper(((char)ch1));
                if(upper != upper1) {
                    char lower = CharCase.toLower(((char)upper));
                    char lower1 = CharCase.toLower(((char)upper1));
                    if(lower != lower1) {
                        return lower - lower1;
                    }
                }
            }
            ++index;
            ++index1;
        }
        // When one string matches the start of the other without regard to case, the shorter sorts
        // first: "abc" against "ABCD" gives 3 - 4 = -1.
        return length - length1;
    }
}
