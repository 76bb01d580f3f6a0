/*
 * Declares four int lookups over characters, tokens and strings, plus a containment test.
 */
package app.layout;

interface TextMatcher {
    int findChars(char ch[]);

    int findFlagged(String token, boolean num);

    int findChar(String token, char compareTo);

    int findString(String compareTo, String s);

    boolean containsText(String txt);
}
