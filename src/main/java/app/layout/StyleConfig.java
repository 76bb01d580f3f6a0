package app.layout;

/**
 * How a TextLayout places its text in its bounds: the horizontal alignment (0 left, 1 centered,
 * anything else right) and the vertical mode (0 top, 2 bottom, anything else centered).
 */
interface StyleConfig {

    int getAlign();

    int getMode();
}
