package app.layout2;

/**
 * A SmartArt model id read from the data model (FormatUtil.parseValue); subclasses supply the
 * value comparison that SingleRun requires.
 */
abstract class PictureBase extends SingleRun {
}
