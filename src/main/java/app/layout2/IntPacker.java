package app.layout2;

/**
 * The theme colour of one RTF colour table entry (\cmaindarkone .. \chyperlink with \ctint and
 * \cshade). themeIndex is the scheme colour index ThemeColors.schemeColorName reads, tint 255 and
 * shade 0 mean none.
 */
final class IntPacker {
    final int themeIndex;

    final int tint;

    final int shade;

    IntPacker(int themeIndex, int tint, int shade) {
        this.themeIndex = themeIndex;
        this.tint = tint;
        this.shade = shade;
    }
}
