/*
 * Encodes a Trendline into the fixed 28-byte body of a record of type 4171. Bytes 0 and 1 hold a
 * type code and an order or period, with an 8-byte intercept at 2 and the isDisplayEquation and
 * isDisplayRSquared flags at 10 and 11. The 8-byte forward and backward values at 12 and 20 end
 * exactly at byte 28.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FlagsRecord4 extends BiffRecord
{
    FlagsRecord4() {
        this.setType(4171);
        this.setLength(28);
        this.data = new byte[28];
    }
    
    void fillData(final Trendline trendline) {
        // Byte 1 defaults to 1, and only indexes 3 and 4 replace it; indexes not listed, such as
        // 1, leave byte 0 at 0. Index 4 with order 3 gives bytes 0 and 3.
        this.data[1] = 1;
        switch (trendline.getIndex()) {
            case 0: {
                this.data[0] = 1;
                break;
            }
            case 2: {
                this.data[0] = 2;
                break;
            }
            case 3: {
                this.data[0] = 4;
                this.data[1] = (byte)trendline.getPeriod();
                break;
            }
            case 4: {
                this.data[1] = (byte)trendline.getOrder();
                break;
            }
            case 5: {
                this.data[0] = 3;
                break;
            }
        }
        System.arraycopy(ByteEncoder.toBytes(trendline.getIntercept()), 0, this.data, 2, 8);
        // Without a set intercept, bytes 2 to 5, 8 and 9 become -1 and byte 7 becomes 1 over the
        // encoded value, while byte 6 keeps what toBytes wrote.
        if (!trendline.isInterceptSet()) {
            for (int i = 2; i < 6; ++i) {
                this.data[i] = -1;
            }
            this.data[7] = 1;
            this.data[8] = -1;
            this.data[9] = -1;
        }
        if (trendline.isDisplayEquation()) {
            this.data[10] = 1;
        }
        if (trendline.isDisplayRSquared()) {
            this.data[11] = 1;
        }
        System.arraycopy(ByteEncoder.toBytes(trendline.getForward()), 0, this.data, 12, 8);
        System.arraycopy(ByteEncoder.toBytes(trendline.getBackward()), 0, this.data, 20, 8);
    }
}
