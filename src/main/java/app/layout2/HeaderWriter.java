/*
 * Writes a fixed header of nine 32-bit integers through the renderer, always in the same order.
 */
package app.layout2;

final class HeaderWriter extends RenderContext6
{
	final void writeHeader()
	{
		this.getRenderer().writeInt(1179404627);
		this.getRenderer().writeInt(8);
		this.getRenderer().writeInt(4259840);
		this.getRenderer().writeInt(0);
		this.getRenderer().writeInt(-1);
		this.getRenderer().writeInt(65539);
		this.getRenderer().writeInt(3);
		this.getRenderer().writeInt(1);
		this.getRenderer().writeInt(-1);
	}
}
