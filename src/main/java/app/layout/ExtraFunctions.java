/*
 * Resolves each CONVERT unit name to a kind and a size in that kind's base unit, then converts by
 * the ratio of the two sizes. A static table, filled once when the class loads, maps exact names
 * to Unit entries and keeps two prefix maps. lookup tries the exact name first, and only then
 * splits a one- or two-letter prefix off a unit that accepts one. evaluate468 resolves both names
 * and rejects a kind mismatch. It sends temperatures through kelvin, because their scales are
 * offset as well as scaled.
 */
package app.layout;

import java.util.HashMap;

/**
 * CONVERT (function 468): a number from one measurement unit to another of the same kind (mass,
 * distance, time, pressure, force, energy, power, magnetism, temperature, volume, area,
 * information, speed), by the unit names of the spreadsheet function, with the decimal prefixes
 * (y .. Y, da) on the metric units and the binary prefixes (ki .. Yi) on bit and byte. An unknown
 * unit or units of different kinds give #N/A.
 */
final class ExtraFunctions {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private ExtraFunctions() {
    }

    /** A unit: its kind, its size in the kind's base unit and whether it takes a prefix. */
    private static final class Unit {
        /**
         * The kind constant; two names convert only when their kinds are equal.
         */
        final int kind;
        /**
         * The size of one unit in the kind's base unit, the entry with factor 1; for example l is
         * 1e-3 against m3.
         */
        final double factor;
        /**
         * Whether lookup may accept this unit behind a prefix; a unit with false is found only by
         * its exact name.
         */
        final boolean prefixed;

        Unit(int kind, double factor, boolean prefixed) {
            this.kind = kind;
            this.factor = factor;
            this.prefixed = prefixed;
        }
    }

    /**
     * Kind codes only need to be distinct, except that INFORMATION selects the binary prefixes and
     * TEMPERATURE the kelvin path.
     */
    private static final int MASS = 0, DISTANCE = 1, TIME = 2, PRESSURE = 3, FORCE = 4, ENERGY = 5, POWER = 6,
            MAGNETISM = 7, TEMPERATURE = 8, VOLUME = 9, AREA = 10, INFORMATION = 11, SPEED = 12;

    /**
     * Exact unit names as case-sensitive keys, so "l" and "L" are separate entries; each alias
     * gets its own Unit with the same values.
     */
    private static final HashMap<String, Unit> UNITS = new HashMap<String, Unit>();
    /**
     * Decimal prefix to multiplier, for example "k" to 1000.0 and "da" to 10.0.
     */
    private static final HashMap<String, Double> PREFIXES = new HashMap<String, Double>();
    /**
     * Binary prefix to multiplier, from 1024 for "ki" up to 2^80 for "Yi"; consulted only for
     * INFORMATION units.
     */
    private static final HashMap<String, Double> BINARY_PREFIXES = new HashMap<String, Double>();

    /**
     * Registers every alias in names; a name registered twice keeps the later entry, because put
     * replaces the earlier one.
     */
    private static void unit(int kind, double factor, boolean prefixed, String... names) {
        for (String name : names) {
            UNITS.put(name, new Unit(kind, factor, prefixed));
        }
    }

    static {
        // Shared lengths in metres, reused below so that the squared and cubed units stay
        // consistent with the linear ones.
        double inch = 0.0254;
        double foot = 0.3048;
        double mile = 1609.344;
        double nauticalMile = 1852;
        double lightYear = 9.4607304725808e15;
        // One seventy-second of an inch, shared by Picapt and Pica in distance, area and volume.
        double pica = inch / 72;
        unit(MASS, 1, true, "g");
        unit(MASS, 14593.902937206, false, "sg");
        unit(MASS, 453.59237, false, "lbm");
        unit(MASS, 1.660538782e-24, true, "u");
        unit(MASS, 28.349523125, false, "ozm");
        unit(MASS, 0.06479891, false, "grain");
        unit(MASS, 45359.237, false, "cwt", "shweight");
        unit(MASS, 50802.34544, false, "uk_cwt", "lcwt", "hweight");
        unit(MASS, 6350.29318, false, "stone");
        unit(MASS, 907184.74, false, "ton");
        unit(MASS, 1016046.9088, false, "uk_ton", "LTON", "brton");
        unit(DISTANCE, 1, true, "m");
        unit(DISTANCE, mile, false, "mi");
        unit(DISTANCE, nauticalMile, false, "Nmi");
        unit(DISTANCE, inch, false, "in");
        unit(DISTANCE, foot, false, "ft");
        unit(DISTANCE, 0.9144, false, "yd");
        unit(DISTANCE, 1e-10, true, "ang");
        unit(DISTANCE, 1.143, false, "ell");
        unit(DISTANCE, lightYear, true, "ly");
        unit(DISTANCE, 3.0856775812815532e16, true, "parsec", "pc");
        unit(DISTANCE, pica, false, "Picapt", "Pica");
        // "Pica" and "pica" differ only in case, yet they are separate units here: inch / 72
        // against inch / 6.
        unit(DISTANCE, inch / 6, false, "pica");
        unit(DISTANCE, 5280.0 * 1200 / 3937, false, "survey_mi");
        unit(TIME, 365.25 * 86400, false, "yr");
        unit(TIME, 86400, false, "day", "d");
        unit(TIME, 3600, false, "hr");
        unit(TIME, 60, false, "mn", "min");
        unit(TIME, 1, true, "sec", "s");
        unit(PRESSURE, 1, true, "Pa", "p");
        unit(PRESSURE, 101325, true, "atm", "at");
        unit(PRESSURE, 133.322, true, "mmHg");
        unit(PRESSURE, 6894.75729316836, false, "psi");
        unit(PRESSURE, 101325.0 / 760, false, "Torr");
        unit(FORCE, 1, true, "N");
        unit(FORCE, 1e-5, true, "dyn", "dy");
        unit(FORCE, 4.4482216152605, false, "lbf");
        unit(FORCE, 0.00980665, true, "pond");
        unit(ENERGY, 1, true, "J");
        unit(ENERGY, 1e-7, true, "e");
        unit(ENERGY, 4.184, true, "c");
        unit(ENERGY, 4.1868, true, "cal");
        unit(ENERGY, 1.602176487e-19, true, "eV", "ev");
        unit(ENERGY, 2684519.53769617, false, "HPh", "hh");
        unit(ENERGY, 3600, true, "Wh", "wh");
        unit(ENERGY, 1.3558179483314, false, "flb");
        unit(ENERGY, 1055.05585262, false, "BTU", "btu");
        unit(POWER, 745.69987158227, false, "HP", "h");
        unit(POWER, 735.49875, false, "PS");
        unit(POWER, 1, true, "W", "w");
        unit(MAGNETISM, 1, true, "T");
        unit(MAGNETISM, 1e-4, true, "ga");
        // Temperatures carry factor 1 because evaluate468 never reads it for them; their names are
        // matched only in toKelvin and fromKelvin.
        unit(TEMPERATURE, 1, false, "C", "cel");
        unit(TEMPERATURE, 1, false, "F", "fah");
        unit(TEMPERATURE, 1, true, "K", "kel");
        unit(TEMPERATURE, 1, false, "Rank");
        unit(TEMPERATURE, 1, false, "Reau");
        unit(VOLUME, 4.92892159375e-6, false, "tsp");
        unit(VOLUME, 5e-6, false, "tspm");
        unit(VOLUME, 1.478676478125e-5, false, "tbs");
        unit(VOLUME, 2.95735295625e-5, false, "oz");
        unit(VOLUME, 2.365882365e-4, false, "cup");
        unit(VOLUME, 4.73176473e-4, false, "pt", "us_pt");
        unit(VOLUME, 5.6826125e-4, false, "uk_pt");
        unit(VOLUME, 9.46352946e-4, false, "qt");
        unit(VOLUME, 1.1365225e-3, false, "uk_qt");
        unit(VOLUME, 3.785411784e-3, false, "gal");
        unit(VOLUME, 4.54609e-3, false, "uk_gal");
        unit(VOLUME, 1e-3, true, "l", "L", "lt");
        unit(VOLUME, 1e-30, true, "ang3", "ang^3");
        unit(VOLUME, 0.158987294928, false, "barrel");
        unit(VOLUME, 0.03523907016688, false, "bushel");
        unit(VOLUME, foot * foot * foot, false, "ft3", "ft^3");
        unit(VOLUME, inch * inch * inch, false, "in3", "in^3");
        unit(VOLUME, lightYear * lightYear * lightYear, false, "ly3", "ly^3");
        unit(VOLUME, 1, true, "m3", "m^3");
        unit(VOLUME, mile * mile * mile, false, "mi3", "mi^3");
        unit(VOLUME, 0.764554857984, false, "yd3", "yd^3");
        unit(VOLUME, nauticalMile * nauticalMile * nauticalMile, false, "Nmi3", "Nmi^3");
        unit(VOLUME, pica * pica * pica, false, "Picapt3", "Picapt^3", "Pica3", "Pica^3");
        unit(VOLUME, 2.8316846592, false, "GRT", "regton");
        unit(VOLUME, 1.13267386368, false, "MTON");
        unit(AREA, 4046.8564224, false, "uk_acre");
        unit(AREA, 4046.87260987425, false, "us_acre");
        unit(AREA, 1e-20, true, "ang2", "ang^2");
        unit(AREA, 100, false, "ar");
        unit(AREA, foot * foot, false, "ft2", "ft^2");
        unit(AREA, 10000, false, "ha");
        unit(AREA, inch * inch, false, "in2", "in^2");
        unit(AREA, lightYear * lightYear, false, "ly2", "ly^2");
        unit(AREA, 1, true, "m2", "m^2");
        unit(AREA, 2500, false, "Morgen");
        unit(AREA, mile * mile, false, "mi2", "mi^2");
        unit(AREA, nauticalMile * nauticalMile, false, "Nmi2", "Nmi^2");
        unit(AREA, pica * pica, false, "Picapt2", "Pica2", "Pica^2", "Picapt^2");
        unit(AREA, 0.83612736, false, "yd2", "yd^2");
        unit(INFORMATION, 1, true, "bit");
        unit(INFORMATION, 8, true, "byte");
        unit(SPEED, 1853.184 / 3600, false, "admkn");
        unit(SPEED, 1852.0 / 3600, false, "kn");
        unit(SPEED, 1.0 / 3600, true, "m/h", "m/hr");
        unit(SPEED, 1, true, "m/s", "m/sec");
        unit(SPEED, 0.44704, false, "mph");
        // names and powers are parallel arrays and must keep the same length and order.
        String[] names = {"Y", "Z", "E", "P", "T", "G", "M", "k", "h", "da", "e", "d", "c", "m", "u", "n", "p", "f", "a", "z", "y"};
        int[] powers = {24, 21, 18, 15, 12, 9, 6, 3, 2, 1, 1, -1, -2, -3, -6, -9, -12, -15, -18, -21, -24};
        for (int i = 0; i < names.length; i++) {
            PREFIXES.put(names[i], Math.pow(10, powers[i]));
        }
        String[] binary = {"ki", "Mi", "Gi", "Ti", "Pi", "Ei", "Zi", "Yi"};
        for (int i = 0; i < binary.length; i++) {
            // i = 0 gives 2^10 = 1024 for "ki"; each later prefix multiplies by another 1024.
            BINARY_PREFIXES.put(binary[i], Math.pow(2, 10 * (i + 1)));
        }
    }

    /** The unit and the factor its prefix adds, or null when name is no unit. */
    private static Object[] lookup(String name) {
        // Exact names win over prefix splits, so "pc" is parsec rather than a prefix on "c", and
        // "min" is minute.
        Unit unit = UNITS.get(name);
        if (unit != null) {
            return new Object[] {unit, 1.0};
        }
        // Two-letter prefixes are tried before one-letter ones; "kibyte" splits as ki + byte with
        // scale 1024. A name no longer than the prefix is skipped, so the base is never empty.
        for (int length = 2; length >= 1; length--) {
            if (name.length() <= length) {
                continue;
            }
            String prefix = name.substring(0, length);
            Unit base = UNITS.get(name.substring(length));
            if (base == null || !base.prefixed) {
                continue;
            }
            // Bit and byte look in the binary map first and fall back to the decimal one. "kbyte"
            // is therefore 1000 bytes, while "kibyte" is 1024.
            Double scale = base.kind == INFORMATION ? BINARY_PREFIXES.get(prefix) : null;
            if (scale == null) {
                scale = PREFIXES.get(prefix);
            }
            if (scale == null) {
                continue;
            }
            // a squared or cubed unit takes its prefix squared or cubed
            String baseName = name.substring(length);
            // "km2" splits as k + m2 and gets (1e3)^2 = 1e6; "km/s" ends in neither digit and
            // keeps 1e3.
            double power = baseName.endsWith("2") ? 2 : baseName.endsWith("3") ? 3 : 1;
            return new Object[] {base, Math.pow(scale, power)};
        }
        return null;
    }

    /** CONVERT(number, from_unit, to_unit). */
    static Operand evaluate468(double number, String from, String to) {
        Object[] source = lookup(from);
        Object[] target = lookup(to);
        if (source == null || target == null) {
            return ErrorValue.NA;
        }
        Unit a = (Unit) source[0];
        Unit b = (Unit) target[0];
        if (a.kind != b.kind) {
            return ErrorValue.NA;
        }
        double result;
        if (a.kind == TEMPERATURE) {
            // The prefix scale is applied to the number before any offset, so 1000 mK is 1 K. The
            // result of fromKelvin is then divided by the target's scale. For example, 1 C becomes
            // 274.15 K and then 33.8 F.
            double kelvin = toKelvin(number * (Double) source[1], from);
            result = fromKelvin(kelvin, to) / (Double) target[1];
        } else {
            // The unit ratio first, then the number: 6 tsp gives exactly 2 tbs, as Excel shows it.
            result = number * ((a.factor * (Double) source[1]) / (b.factor * (Double) target[1]));
        }
        // Overflow ends here: 1e300 Ym to pm multiplies by 1e36, which is infinite, so the result
        // is #NUM.
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            return ErrorValue.NUM;
        }
        return ArgumentHelper.numberOf(result);
    }

    private static String temperatureName(String name) {
        // Maps a prefixed temperature name back to its base. An exact name stays as it is, a name
        // ending in "kel" keeps its last three letters, and any other keeps its last letter, so
        // "mK" gives "K". Only K and kel accept prefixes, so no other prefixed name arrives here.
        return UNITS.containsKey(name) ? name : name.substring(name.length() - (name.endsWith("kel") ? 3 : 1));
    }

    private static double toKelvin(double value, String unit) {
        // Shifts and scales each temperature scale onto kelvin; an unmatched name, which means K
        // or kel, passes through unchanged.
        switch (temperatureName(unit)) {
            case "C":
            case "cel":
                return value + 273.15;
            case "F":
            case "fah":
                return (value - 32) * 5 / 9 + 273.15;
            case "Rank":
                return value * 5 / 9;
            case "Reau":
                return value * 1.25 + 273.15;
            default:
                return value;
        }
    }

    private static double fromKelvin(double kelvin, String unit) {
        // Undoes toKelvin case for case, so a round trip returns the value up to rounding.
        switch (temperatureName(unit)) {
            case "C":
            case "cel":
                return kelvin - 273.15;
            case "F":
            case "fah":
                return (kelvin - 273.15) * 9 / 5 + 32;
            case "Rank":
                return kelvin * 9 / 5;
            case "Reau":
                return (kelvin - 273.15) * 0.8;
            default:
                return kelvin;
        }
    }
}
