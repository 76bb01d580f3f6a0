package app.core;

final class Section extends BlockScanner {
	private DataReader3 reader;
	private FrameTimer context;

	private Section(Metafile doc, DataReader3 reader, FrameTimer ctx, ParentScope parent) {
		super(doc, ctx, parent);
		this.reader = reader;
		context = ctx;
	}

	private Section(Metafile doc, DataReader3 reader, ParentScope parent) {
		this(doc, reader, new FrameTimer(
				reader), parent);
	}

	public Section(Metafile td, ParentScope parent) {
		this(td, new DataReader3(td.getStream()), parent);
	}

	public final DataReader3 getReader() {
		return reader;
	}

	public final FrameTimer getContext() {
		return context;
	}
}
