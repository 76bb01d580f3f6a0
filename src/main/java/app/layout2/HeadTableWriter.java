/*
 * Writes a fixed block of thirteen ints through the renderer in exactly this order; only the sixth
 * value comes from the caller.
 */
package app.layout2;

final class HeadTableWriter extends RenderContext6 {
    final void writeHeadTable(final int n) {
        this.getRenderer().writeInt(1178814803);
        this.getRenderer().writeInt(20);
        this.getRenderer().writeInt(16);
        this.getRenderer().writeInt(2);
        this.getRenderer().writeInt(0);
        // The caller's n is the sixth int written.
        this.getRenderer().writeInt(n);
        this.getRenderer().writeInt(0);
        this.getRenderer().writeInt(40);
        this.getRenderer().writeInt(0);
        this.getRenderer().writeInt(40);
        this.getRenderer().writeInt(8);
        this.getRenderer().writeInt(65537);
        this.getRenderer().writeInt(0);
    }
}
