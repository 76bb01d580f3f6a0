package app.core;

/**
 * What turning EMF+ records into drawing nodes needs: the object table the records created
 * (brushes, pens, paths, regions, fonts, string formats, images), the conversion of page units,
 * the render settings (with the font source) and the warning channel.
 */
interface PlaybackContext {

    ObjectTable2 getObjects();

    UnitConverter getUnitConverter();

    RenderSettings getSettings();

    void warn(String message);

    /** Warns with the argument put into the message's {0}. */
    void warnFormat(String message, String argument);
}
