/*
 * Holds a byte array together with the Rectangle it came from and a compressed flag. The fields
 * are set only in the constructor, and getData returns the stored array itself.
 */
package app.layout2;

import app.core.Rectangle;

final class BinaryPayload2 {
    private byte[] data;
    private Rectangle source;
    private boolean compressed;
    
    BinaryPayload2(byte[] data, Rectangle source, boolean compressed) {
        this.data = data;
        this.source = source;
        this.compressed = compressed;
    }
    
    final boolean isCompressed() {
        return this.compressed;
    }
    
    final byte[] getData() {
        return this.data;
    }
    
    final Rectangle getSource() {
        return this.source;
    }
}
