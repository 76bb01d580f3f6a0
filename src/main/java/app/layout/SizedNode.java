/*
 * Cell value node with type code 1 that carries an int size. Copying takes the size along after
 * the base copy, and sameAs returns false on differing sizes before the base comparison runs; both
 * expect the other value to be a SizedNode.
 */
package app.layout;

class SizedNode extends CellValue2 {
    int size;

    SizedNode(CellOwner pool) {
        super(pool);
    }

    @Override
    int typeCode() {
        return 1;
    }

    @Override
    void copyFrom(CellValue2 source, ReferenceMapper mapper) {
        super.copyFrom(source, mapper);
        this.size = ((SizedNode)source).size;
    }

    @Override
    boolean sameAs(CellValue2 other) {
        if (this.size != ((SizedNode)other).size) {
            return false;
        } else {
            return super.sameAs(other);
        }
    }
}
