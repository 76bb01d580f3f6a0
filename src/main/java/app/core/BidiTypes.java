package app.core;

/**
 * Unicode bidirectional character types, numbered as java.lang.Character numbers them: 0 L,
 * 1 R, 2 AL, 3 EN, 4 ES, 5 ET, 6 AN, 7 CS, 8 NSM, 9 BN, 10 B, 11 S, 12 WS, 13 ON, 14 LRE,
 * 15 LRO, 16 RLE, 17 RLO, 18 PDF; -1 for unassigned characters.
 */
public final class BidiTypes {
    private BidiTypes() {
    }

    public static int getBidiType(char ch) {
        return Character.getDirectionality(ch);
    }
}
