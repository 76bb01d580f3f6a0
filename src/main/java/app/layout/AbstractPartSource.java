/*
 * Abstract BaseFormula whose subclasses supply a ChunkReader through createPart.
 */
package app.layout;

abstract class AbstractPartSource extends BaseFormula {
    public abstract ChunkReader createPart();

    AbstractPartSource() {
    }
}
