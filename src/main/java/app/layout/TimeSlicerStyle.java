package app.layout;

/**
 * A timeline (time slicer) style of a workbook's TimeSlicerStyleList: its name and whether it is
 * one of the twelve built-in styles (TimeSlicerStyleLight1..6, TimeSlicerStyleDark1..6), which are
 * known by name alone.
 */
class TimeSlicerStyle {

    /** The workbook the style belongs to. */
    private final Workbook2 owner;

    private final String name;

    private final boolean builtIn;

    TimeSlicerStyle(Workbook2 owner, String name, boolean builtIn) {
        this.owner = owner;
        this.name = name;
        this.builtIn = builtIn;
    }

    Workbook2 getOwner() {
        return this.owner;
    }

    String getName() {
        return this.name;
    }

    boolean isBuiltIn() {
        return this.builtIn;
    }
}
