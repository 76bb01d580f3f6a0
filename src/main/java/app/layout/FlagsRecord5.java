package app.layout;

/**
 * A two-byte record of type 4159 whose first byte starts as 1.
 */
class FlagsRecord5 extends BiffRecord
{
    FlagsRecord5() {
        this.setType(4159);
        this.setLength(2);
        (this.data = new byte[2])[0] = 1;
    }
    
    void updateFlags(final int kind, final ShapeInfo shapeInfo) {
        if (kind == 70 || kind == 72) {
            // Kinds 70 and 72 clear the whole byte before bit 0x2 can be set for flagged shapes.
            this.data[0] = 0;
        }
        if (shapeInfo.isFlagged()) {
            this.data[0] |= 0x2;
        }
    }
}
