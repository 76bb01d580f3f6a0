package app.layout2;

/**
 * Emits a constant header of three ints followed by twelve bytes; nothing depends on the document.
 */
final class FileHeaderWriter extends HeaderFinder {
	@Override
	final void execute() {
		this.output().writeInt(1413564248);
		this.output().writeInt(24);
		this.output().writeInt(1);
		this.output().writeByte((byte)1);
		this.output().writeByte((byte)1);
		this.output().writeByte((byte)3);
		this.output().writeByte((byte)0);
		this.output().writeByte((byte)6);
		this.output().writeByte((byte)2);
		this.output().writeByte((byte)12);
		this.output().writeByte((byte)0);
		this.output().writeByte((byte)0);
		this.output().writeByte((byte)0);
		this.output().writeByte((byte)0);
		this.output().writeByte((byte)1);
	}
}
