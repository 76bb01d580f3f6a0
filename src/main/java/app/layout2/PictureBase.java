package app.layout2;

/**
 * Abstract base declaring no members; subclasses supply all behaviour.
 */
abstract class PictureBase {
}
