package app.layout;

/**
 * One transform of a colour's modifier list (FilterList): its type code (0 tint, 1 shade, 2 alpha
 * ... 21 lumMod, 22 lumOff ... 27 invGamma, as ColorMath numbers them) and its value, scaled by
 * 100000 (60000 per degree for the hue types 14 and 16).
 */
class ColorModifier {
    final int type;
    int value;

    ColorModifier(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
