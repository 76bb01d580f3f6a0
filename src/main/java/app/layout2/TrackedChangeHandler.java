/*
 * Adds handling of three change elements to a TcPrParser: tcPrChange applies the SectionTarget
 * defaults, cellIns applies mode 0 and cellDel applies mode 1.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class TrackedChangeHandler extends TcPrParser {
    private static final StringIndexMap2 CHANGE_ELEMENTS = new StringIndexMap2("tcPrChange", "cellIns", "cellDel");

    TrackedChangeHandler(AbstractMatcher west) {
        super(west);
    }

    @Override
    protected final boolean parseExtra(String localName, ScoreLayoutBase layout, ShapeProps props) {
        switch (CHANGE_ELEMENTS.indexOf(localName)) {
            case 0:
                SectionTarget.applyDefault(layout, props);
                return true;
            case 1:
                SectionTarget.applyMode(layout, props, 0);
                return true;
            case 2:
                SectionTarget.applyMode(layout, props, 1);
                return true;
        }
        // Any other local name returns false and is not handled here.
        return false;
    }
}
