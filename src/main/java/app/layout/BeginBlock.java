package app.layout;

/**
 * The record that opens a block of future records (XLSB BrtFRTBegin, record 35) with the
 * product version the writers put in it (03 0F 00 00, as ContentWriter writes it); the block is
 * closed by record 36 (BrtFRTEnd).
 */
class BeginBlock extends BaseRecord {

    BeginBlock() {
        super(35);
        this.data = new byte[] {0x03, 0x0F, 0x00, 0x00};
    }
}
