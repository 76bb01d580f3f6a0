package app.layout2;

import java.util.ArrayList;
import java.util.List;

/**
 * The RTF view of one run's own character properties. The font attributes that RTF writes twice
 * (once for the plain font, once for the complex-script font: size, font, bold, italic, language)
 * are split into the plain list (used when the complex-script flag is cleared) and the
 * complex-script list (used when it is set); every other property goes to the attribute list that
 * RtfRunWriter writes.
 */
final class SectionState {
    /** Plain font attributes: bold, italic, size, ascii font, Latin and East Asian language. */
    private static final int[] PLAIN_KEYS = { 60, 70, 190, 230, 380, 390 };
    /** Complex-script font attributes: bold, italic, size, cs font, bidi language. */
    private static final int[] COMPLEX_KEYS = { 250, 260, 350, 270, 340 };
    /** The other properties RtfRunWriter has a control word for. */
    private static final int[] OTHER_KEYS = { 10, 12, 13, 14, 15, 20, 30, 40, 45, 50, 80, 90, 100,
            110, 120, 130, 132, 140, 150, 160, 170, 180, 200, 210, 220, 290, 300, 310, 330, 360,
            370, 440, 450, 770, 780, 880 };

    private final RunSource props;
    private final List<IndexedPayload> attributes = new ArrayList<>();
    private final List<IndexedPayload> attrsWhenSet = new ArrayList<>();
    private final List<IndexedPayload> attrsWhenCleared = new ArrayList<>();

    SectionState(RunSource props) {
        this.props = props;
        for (int i = 0; i < props.getCount(); i++) {
            int key = props.keyAt(i);
            IndexedPayload entry = new IndexedPayload(key, props.valueAt(i));
            if (contains(PLAIN_KEYS, key))
                attrsWhenCleared.add(entry);
            else if (contains(COMPLEX_KEYS, key))
                attrsWhenSet.add(entry);
            else if (contains(OTHER_KEYS, key))
                attributes.add(entry);
        }
    }

    private static boolean contains(int[] keys, int key) {
        for (int k : keys) {
            if (k == key)
                return true;
        }
        return false;
    }

    /** -1 when the run does not set the flag, else 0 (false) or 1 (true). */
    private int getMode(int key) {
        if (!props.containsKey(key))
            return -1;
        Object value = props.get(key);
        return value instanceof BoolExpr && ((BoolExpr) value).toBoolean() ? 1 : 0;
    }

    /** The run's properties other than the doubled font attributes. */
    final Iterable<IndexedPayload> getAttributes() {
        return attributes;
    }

    /** The font in the given slot (230 ascii, 235 east Asian, ...), or null when the run sets none. */
    final FontRef getFontAt(int slot) {
        Object value = props.get(slot);
        return value instanceof FontRef ? (FontRef) value : null;
    }

    /** The complex-script font attributes. */
    final List<IndexedPayload> getAttrsWhenSet() {
        return attrsWhenSet;
    }

    /** The plain font attributes. */
    final List<IndexedPayload> getAttrsWhenCleared() {
        return attrsWhenCleared;
    }

    /** The right-to-left flag (w:rtl, key 265): -1 not set, 0 off, 1 on. */
    final int getLtrMode() {
        return getMode(265);
    }

    /** The complex-script flag (w:cs, key 268): -1 not set, 0 off, 1 on. */
    final int getComplexMode() {
        return getMode(268);
    }

    /** The East Asian font hint (w:rFonts w:hint). */
    final int getFontHint() {
        return props.getFontHint();
    }

    /** Whether the run is not proofed (key 440): its language is then written as 1024 (none). */
    final boolean isDefaultLang() {
        Object value = props.get(440);
        return value instanceof BoolExpr && ((BoolExpr) value).toBoolean();
    }
}
