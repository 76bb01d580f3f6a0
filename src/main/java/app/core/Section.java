package app.core;

final class Section extends BlockScanner {
	private DataReader3 reader;
	private FrameTimer context;

	private Section(Metafile doc, DataReader3 reader, FrameTimer ctx, BlockChecker parent) {
		super(doc, ctx, parent);
		this.reader = reader;
		context = ctx;
	}

	private Section(Metafile doc, DataReader3 reader, BlockChecker parent) {
		this(doc, reader, new FrameTimer(
				reader), parent);
	}

	public Section(Metafile td, BlockChecker parent) {
		this(td, new DataReader3(td.getStream()), parent);
	}

	public final DataReader3 getReader() {
		return reader;
	}

	public final FrameTimer getContext() {
		return context;
	}

	/** Same as {@link #scan()}: plays the records to the end (or until the checker stops). */
	public final void finish() {
		scan();
	}
}
