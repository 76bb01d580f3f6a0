/*
 * A base for property sets whose fallback values come from one static table. The table is filled
 * once when the class loads and is handed by getDefaults to every subclass. Subclasses supply
 * getKind, where kind 1 marks a display equation. matchesKind decides which nodes a set applies
 * to, through isExtended and isListLike.
 */
package app.layout2;

abstract class PropertyDefaults extends PropertySet4 {

    /**
     * A single table shared by every instance of every subclass.
     */
    private static PropertySet4 defaults;

    abstract int getKind();

    /**
     * Whether the math is a display (block) equation: the kind-1 settings belong to a math
     * paragraph (m:oMathPara).
     */
    final boolean isDisplay() {
        return getKind() == 1;
    }

    static {
        // The NullStage is assigned to defaults before any put. Each key is stored once, with an
        // int, char or Boolean value. Keys are not added in numeric order; 15045 comes last.
        PropertySet4 propertySet4 = new NullStage();
        defaults = propertySet4;
        propertySet4.put(15010, 1);
        defaults.put(15030, 1);
        defaults.put(15040, '\u0302');
        defaults.put(15050, Boolean.FALSE);
        defaults.put(15060, Boolean.FALSE);
        defaults.put(15070, Boolean.FALSE);
        defaults.put(15080, Boolean.FALSE);
        defaults.put(15090, Boolean.FALSE);
        defaults.put(15100, Boolean.FALSE);
        defaults.put(15110, Boolean.FALSE);
        defaults.put(15120, Boolean.FALSE);
        defaults.put(15130, Boolean.FALSE);
        defaults.put(15140, Boolean.FALSE);
        defaults.put(15170, Boolean.FALSE);
        defaults.put(15160, Boolean.TRUE);
        defaults.put(15180, '(');
        defaults.put(15190, ')');
        defaults.put(15200, '\u2502');
        defaults.put(15210, Boolean.FALSE);
        defaults.put(15220, 0);
        defaults.put(15270, 0);
        defaults.put(15260, 0);
        defaults.put(15230, 2);
        defaults.put(15240, Boolean.FALSE);
        defaults.put(15250, Boolean.FALSE);
        defaults.put(15290, 1);
        defaults.put(15300, 0);
        defaults.put(15280, '\u23df');
        defaults.put(15310, Boolean.TRUE);
        defaults.put(15320, Boolean.FALSE);
        defaults.put(15330, Boolean.FALSE);
        defaults.put(15450, Boolean.FALSE);
        defaults.put(15340, Boolean.FALSE);
        defaults.put(15460, 0);
        defaults.put(15470, Boolean.FALSE);
        defaults.put(15480, 0);
        defaults.put(15490, 0);
        defaults.put(15500, 0);
        defaults.put(15510, -1);
        defaults.put(15520, Boolean.FALSE);
        defaults.put(15530, Boolean.FALSE);
        defaults.put(15045, '\u222b');
        defaults.put(15540, Boolean.FALSE);
        defaults.put(15550, Boolean.FALSE);
    }

    /**
     * Node types 9 to 16, 18 to 27, 33 and 34 always match. Type 28 matches only as a section of
     * type 1, and type 35 only when its math properties have kind 1. The casts rely on those type
     * codes.
     */
    static boolean isListLike(Node2 node2) {
        switch (node2.getNodeType()) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 33:
            case 34:
                return true;
            case 28:
                return ((Section2) node2).getSectionType() == 1;
            case 35:
                return ((MathElement) node2).getMathProperties().isDisplay();
            default:
                return false;
        }
    }

    /**
     * While isExtended returns true, as it does here, only math nodes (type 35) whose properties
     * have kind 8 match. A subclass that overrides isExtended to return false falls back to
     * isListLike.
     */
    boolean matchesKind(Node2 node2) {
        if (!isExtended()) {
            return isListLike(node2);
        }
        return node2.getNodeType() == 35 && ((MathElement) node2).getMathProperties().getKind() == 8;
    }

    boolean isExtended() {
        return true;
    }

    boolean isEnabled() {
        return true;
    }

    /**
     * Every subclass gets the same table object, so a change made through one is seen by all.
     */
    @Override
    protected final PropertySet4 getDefaults() {
        return defaults;
    }
}
