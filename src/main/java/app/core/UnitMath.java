package app.core;

/**
 * Unit steps of InkML channel values. Raw X/Y values are HIMETRIC (0.01 mm); ScaledMetrics turns
 * them into the channel's unit (cm: / 1000, in: * 0.01 / 25.4) and then into design units.
 */
final class UnitMath {

    private UnitMath() {
    }

    /**
     * The raw value of channel index in HIMETRIC: InkML points are stored in that unit for both
     * length units (cm 0, in 1), so the value is returned as it stands; other units are not
     * lengths and are not converted either.
     */
    static double scaleToUnit(float value, int index, int unit) {
        return value;
    }

    /**
     * A length in unit (0 cm, 1 in; any other unit counts as inches) as a whole number of
     * design units, designUnits to the inch.
     */
    static double roundToDesign(double value, int unit, int designUnits) {
        return Math.round(convert(value, unit, designUnits));
    }

    /**
     * A length in unit (0 cm, 1 in; any other unit counts as inches) in design units,
     * designUnits to the inch.
     */
    static double convert(double value, int unit, int designUnits) {
        double inches = unit == 0 ? value / 2.54 : value;
        return inches * designUnits;
    }
}
