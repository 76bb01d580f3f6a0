package app.layout2;

/**
 * An element holder that also exposes its content as a StyleObject.
 */
interface ContentProvider2 extends ElementHolder {
    StyleObject getContent();
}
