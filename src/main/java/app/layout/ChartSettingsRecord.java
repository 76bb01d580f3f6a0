/*
 * Fills a fixed 29-byte body for record id 0x009e from a RenderSettings3: seven int fields of four
 * bytes each at offsets 0 to 24, then one flag byte at 28. The constructor sets only the id, so
 * setFields must run before data is read.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ChartSettingsRecord extends BaseRecord
{
    ChartSettingsRecord()
    {
        sid = 0x009e;
    }
    
    void setFields(RenderSettings3 renderSettings) 
    {
        data = new byte[29];
        // Each field takes the first four bytes ByteEncoder.toBytes returns, in the order the
        // fields are listed.
        System.arraycopy(ByteEncoder.toBytes(renderSettings.marginLeft), 0, data,
            0, 4);
        System.arraycopy(ByteEncoder.toBytes(renderSettings.marginTop), 0, data,
            4, 4);
        System.arraycopy(ByteEncoder.toBytes(renderSettings.maxHeight), 0, data,
            8, 4);
        System.arraycopy(ByteEncoder.toBytes(renderSettings.maxWidth), 0, data,
            12, 4);
        System.arraycopy(ByteEncoder.toBytes(renderSettings.timeout), 0, data, 16,
            4);
        System.arraycopy(ByteEncoder.toBytes(renderSettings.kind), 0, data, 20,
            4);
        System.arraycopy(ByteEncoder.toBytes(renderSettings.count), 0, data, 24,
            4);
        // The flag byte starts at 0x40; mode 1 sets the low bit, and the four booleans add 0x04,
        // 0x08, 0x10 and 0x20. Example: mode 1 with antialias and enabled gives 0x41|0x08|0x20 =
        // 0x69.
        int tmpFlags = 0x40;
        if (renderSettings.mode == 1)
        {
            tmpFlags = 0x41;
        }
        if (renderSettings.verbose)
        {
            tmpFlags |= 0x04;
        }
        if (renderSettings.antialias)
        {
            tmpFlags |= 0x08;
        }
        if (renderSettings.smooth)
        {
            tmpFlags |= 0x10;
        }
        if (renderSettings.enabled)
        {
            tmpFlags |= 0x20;
        }
        data[28] = (byte) tmpFlags;
    }
}
