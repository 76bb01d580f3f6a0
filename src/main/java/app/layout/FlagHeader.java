/*
 * Builds a 12-byte record of type 2137 with fixed leading bytes and a status byte at offset 4 that
 * starts at 1.
 */
package app.layout;

class FlagHeader extends BiffRecord {

    FlagHeader() {
        setType(2137);
        setLength(12);
        this.data = new byte[getLength()];
        this.data[0] = 89;
        this.data[1] = 8;
        this.data[4] = 1;
    }

    /**
     * Only false has an effect, clearing the status byte; passing true changes nothing.
     */
    void setStatusFlag(boolean b) {
        if (!b) {
            this.data[4] = 0;
        }
    }
}
