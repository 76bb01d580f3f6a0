package app.layout2;

import java.util.ArrayList;

/**
 * Collects the fields of a range, in the order their ends are reached (a nested field comes
 * before the field around it). When field kinds are given, only fields of those kinds are kept.
 */
final class FieldFinder extends NodeVisitor8 {
    private final ArrayList<FieldBase> fields = new ArrayList<FieldBase>();

    private FieldFinder(int... fieldKinds) {
        super(fieldKinds);
    }

    /**
     * Returns the fields of the given kinds (all fields when none are given) in range.
     */
    static ArrayList<FieldBase> collectFields(NodeRange range, int... fieldKinds) {
        FieldFinder finder = new FieldFinder(fieldKinds);
        finder.walkFrom(range);
        return finder.fields;
    }

    @Override
    protected void dispatch() {
        this.fields.add(getCurrentNode());
    }
}
