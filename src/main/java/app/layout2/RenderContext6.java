/*
 * Owns an in-memory Buffer2 and the ByteWriter that writes into it, and can copy the written bytes
 * into another writer. getPageCount returns the buffer's current size in bytes. applyTo uses that
 * size as the copy length, and refresh passes it to SerializationUtil.alignTo4.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteWriter;

class RenderContext6
{
    private Buffer2 canvas;
    private ByteWriter renderer;
    
    RenderContext6() {
        try {
            this.canvas = new Buffer2();
            this.renderer = new ByteWriter(this.canvas);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    final int getPageCount() {
        return (int)this.canvas.size();
    }
    
    final void applyTo(final ByteWriter target) {
        target.writeBytesLength(this.canvas.getBytes(), this.getPageCount());
    }
    
    final ByteWriter getRenderer() {
        return this.renderer;
    }
    
    final void refresh() {
        SerializationUtil.alignTo4(this.renderer, this.getPageCount());
    }
}
