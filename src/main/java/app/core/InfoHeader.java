/*
 * Holds the fields of a 40-byte header and serializes them with writeTo in a fixed little-endian
 * order; setters store values as given, with no checks. hash derives a value from compression, bit
 * count and colors used through ImageFormats.paletteRowBytes.
 */
package app.core;

final class InfoHeader extends AbstractBlock {
    
    public final int getWidth () {
        return this.width;
    }
    
    public final void setWidth (int value) {
        this.width = value;
    }
    
    public final int getCompression () {
        return this.compression;
    }
    
    public final int hash () {
        // bitCount is widened as an unsigned 16-bit value, so a stored -1 passes 65535; the
        // clrUsed mask and cast give back the same int bits.
        return ImageFormats.paletteRowBytes (this.compression, this.bitCount&0xffff, (int)(this.clrUsed&0xffffffffL));
    }
    
    public final int getYPelsPerMeter () {
        return this.yPelsPerMeter;
    }
    
    public final void setClrUsed (int value) {
        this.clrUsed = value;
    }
    
    public final void setHeight (int value) {
        this.height = value;
    }
    
    public final int getXPelsPerMeter () {
        return this.xPelsPerMeter;
    }
    
    public final void setPlanes (short value) {
        this.planes = value;
    }
    
    public final void setXPelsPerMeter (int value) {
        this.xPelsPerMeter = value;
    }
    
    public final void setClrImportant (int value) {
        this.clrImportant = value;
    }
    
    @Override
    public final void writeTo (PrimitiveWriter writer) {
        // The leading 40 is the header's own size and matches what follows: nine ints and two
        // shorts, 9 * 4 + 2 * 2 = 40 bytes, counting this int.
        writer.writeLittleEndianInt (40);
        writer.writeLittleEndianInt (this.width);
        writer.writeLittleEndianInt (this.height);
        // The order of these calls is the byte layout, so reordering them changes where a reader
        // finds each field.
        writer.writeLittleEndianShort ((short)(this.planes&0xffff));
        writer.writeLittleEndianShort ((short)(this.bitCount&0xffff));
        writer.writeLittleEndianInt (this.compression);
        writer.writeLittleEndianInt ((int)(this.sizeImage&0xffffffffL));
        writer.writeLittleEndianInt (this.xPelsPerMeter);
        writer.writeLittleEndianInt (this.yPelsPerMeter);
        writer.writeLittleEndianInt ((int)(this.clrUsed&0xffffffffL));
        writer.writeLittleEndianInt ((int)(this.clrImportant&0xffffffffL));
    }
    
    public final void setBitCount (short value) {
        this.bitCount = value;
    }
    
    public final short getBitCount () {
        return this.bitCount;
    }
    
    public final void setSizeImage (int value) {
        this.sizeImage = value;
    }
    
    public final int getHeight () {
        return this.height;
    }
    
    public final void setCompression (int value) {
        this.compression = value;
    }
    
    public final void setYPelsPerMeter (int value) {
        this.yPelsPerMeter = value;
    }
    
    /**
     * Signed fields are written bit for bit, so a negative width or height reaches the output
     * unchanged.
     */
    private int width;
    private int height;
    private short planes;
    private short bitCount;
    private int compression;
    private int sizeImage;
    private int xPelsPerMeter;
    private int yPelsPerMeter;
    private int clrUsed;
    private int clrImportant;
}
