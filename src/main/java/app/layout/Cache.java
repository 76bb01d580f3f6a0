package app.layout;

/**
 * A fixed-point unit for column widths: a width in characters of the default font digit (the unit
 * column widths are kept in) as a whole number of 1/unitsPerCharacter parts (100: hundredths, the
 * two decimals SizeUtils.roundToStep keeps). Mapper sums and moves through widths in these units,
 * so a long run of columns adds no rounding of its own.
 */
class Cache {

    private final double unitsPerCharacter;

    Cache(double unitsPerCharacter) {
        // A zero or negative scale counts whole characters.
        this.unitsPerCharacter = unitsPerCharacter > 0 ? unitsPerCharacter : 1.0;
    }

    /** The width in characters as units, rounded to the nearest unit. */
    int toUnits(double characters) {
        return (int) Math.round(characters * this.unitsPerCharacter);
    }

    /** The width in characters of a number of units. */
    double fromUnits(int units) {
        return units / this.unitsPerCharacter;
    }
}
