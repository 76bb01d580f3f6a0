package app.layout2;

final class ConfigWriter
		extends AbstractStep2 {

	@Override
	final void execute() {
		// Writes a fixed sequence of three ints followed by twenty bytes. The order and every
		// value are constant, so the output never varies.
		getWriter().writeInt(1413564248);
		getWriter().writeInt(32);
		getWriter().writeInt(1);
		getWriter().writeByte((byte) 2);
		getWriter().writeByte((byte) 1);
		getWriter().writeByte((byte) 1);
		getWriter().writeByte((byte) 0);
		getWriter().writeByte((byte) 3);
		getWriter().writeByte((byte) 1);
		getWriter().writeByte((byte) 2);
		getWriter().writeByte((byte) 0);
		getWriter().writeByte((byte) 4);
		getWriter().writeByte((byte) 1);
		getWriter().writeByte((byte) 4);
		getWriter().writeByte((byte) 0);
		getWriter().writeByte((byte) 6);
		getWriter().writeByte((byte) 2);
		getWriter().writeByte((byte) 8);
		getWriter().writeByte((byte) 0);
		getWriter().writeByte((byte) 0);
		getWriter().writeByte((byte) 0);
		getWriter().writeByte((byte) 0);
		getWriter().writeByte((byte) 1);
	}
}
