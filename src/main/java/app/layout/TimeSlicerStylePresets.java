package app.layout;

/**
 * The twelve built-in timeline styles, in TimelineStyles.slicerStyleName order: presets 0 to 5 are
 * TimeSlicerStyleLight1..6, presets 6 to 11 TimeSlicerStyleDark1..6. A built-in style is known by
 * its name; its element formats are the application's, so a preset carries no elements of its own.
 */
final class TimeSlicerStylePresets {

    private TimeSlicerStylePresets() {
    }

    private static TimeSlicerStyle create(Workbook2 owner, int index) {
        String name = index < 6 ? "TimeSlicerStyleLight" + (index + 1) : "TimeSlicerStyleDark" + (index - 5);
        return new SymbolKind(owner, name, true);
    }

    static TimeSlicerStyle createPreset0(Workbook2 owner) {
        return create(owner, 0);
    }

    static TimeSlicerStyle createPreset1(Workbook2 owner) {
        return create(owner, 1);
    }

    static TimeSlicerStyle createPreset2(Workbook2 owner) {
        return create(owner, 2);
    }

    static TimeSlicerStyle createPreset3(Workbook2 owner) {
        return create(owner, 3);
    }

    static TimeSlicerStyle createPreset4(Workbook2 owner) {
        return create(owner, 4);
    }

    static TimeSlicerStyle createPreset5(Workbook2 owner) {
        return create(owner, 5);
    }

    static TimeSlicerStyle createPreset6(Workbook2 owner) {
        return create(owner, 6);
    }

    static TimeSlicerStyle createPreset7(Workbook2 owner) {
        return create(owner, 7);
    }

    static TimeSlicerStyle createPreset8(Workbook2 owner) {
        return create(owner, 8);
    }

    static TimeSlicerStyle createPreset9(Workbook2 owner) {
        return create(owner, 9);
    }

    static TimeSlicerStyle createPreset10(Workbook2 owner) {
        return create(owner, 10);
    }

    static TimeSlicerStyle createPreset11(Workbook2 owner) {
        return create(owner, 11);
    }
}
