/*
 * Routes layout events to one of several writers. Whenever the ParagraphRunCache dispatcher
 * reports isActive, most events are forwarded to its content. Otherwise they go to currentStyle,
 * which onLeave selects per event key and onLeaveEnd resets to the default BaseCursor. Skip, emit
 * and cell events always go straight to the dispatcher, and onSkip clears the paragraph stack and
 * cache holder before a run starts.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.NamedValue3;
import app.core.Position;
import app.core.IndexNode;

class ElementDispatcher implements PartHandler {
	protected StreamSettings owner;
	private Position context;
	/**
	 * Writers already resolved for an event key; an entry stays for the life of this dispatcher.
	 */
	private IntKeyDictionary<DocumentWriterBase> pendingStyles = new IntKeyDictionary<DocumentWriterBase>();
	private ParagraphStack sessionHandler;
	private ParagraphRunCache dispatcher;
	private CacheHolder elementHandler;
	private DocumentWriterBase defaultStyle;
	private DocumentWriterBase currentStyle;

	public ElementDispatcher(StreamSettings owner, Position context) {
		this.owner = owner;
		this.context = context;
		this.sessionHandler = new ParagraphStack(this.context);
		this.dispatcher = new ParagraphRunCache(this.owner, this.context);
		this.elementHandler = new CacheHolder(this.context);
		this.defaultStyle = new BaseCursor(this.owner, this.context);
		this.currentStyle = this.defaultStyle;
	}
	/**
	 * Picks a writer after feeding the event to the CacheHolder. If that holder has a cache, the
	 * paragraph stack is reset and a BaseCursor wraps the cached state. Otherwise the event enters
	 * the paragraph stack, and an open block gets a PaintSource. Failing both, a new IndexNode
	 * sized by the event's text length is registered with the context and wrapped in a BaseCursor.
	 */
	private DocumentWriterBase resolveStyle(LeaveEvent event) {
		this.elementHandler.update(event);
		DocumentWriterBase writer;
		if (this.elementHandler.hasCache()) {
			this.sessionHandler.reset();
			writer = new BaseCursor(this.owner, this.elementHandler.getState());
		} else {
			this.sessionHandler.enter(event);
			if (this.sessionHandler.hasOpen())
				writer = new PaintSource(this.owner, this.sessionHandler.getBlock());
			else {
				IndexNode indexNode = new IndexNode(event.getTextLength());
				this.context.register(indexNode);
				writer = new BaseCursor(this.owner, indexNode);
			}
		}
		return writer;
	}
	@Override
	public final void onSkipEnd(SkipEvent event) {
		this.dispatcher.endRun(event);
	}
	@Override
	public final void onLeave(LeaveEvent event) {
		// Root-only content (headers and footers) is ignored on both begin and end.
		if (event.isRootOnly())
			return;
		if (this.dispatcher.isActive()) {
			this.dispatcher.getContent().onLeave(event);
			return;
		}
		// resolveStyle runs only the first time a key is seen, so its effects on the handlers and
		// the context registration happen once per key; later leaves with that key reuse the
		// stored writer.
		DocumentWriterBase writer = this.pendingStyles.get(event.getKey());
		if (writer == null) {
			writer = resolveStyle(event);
			this.pendingStyles.add(event.getKey(), writer);
		}
		this.currentStyle = writer;
	}
	@Override
	public final void onLeaveEnd(LeaveEvent event) {
		if (event.isRootOnly())
			return;
		if (this.dispatcher.isActive()) {
			this.dispatcher.getContent().onLeaveEnd(event);
			return;
		}
		// Any non-root end falls back to defaultStyle rather than to the writer of an enclosing
		// element.
		this.currentStyle = this.defaultStyle;
	}
	@Override
	public final void onEmit(EmitEvent event) {
		this.dispatcher.startSegment(event);
	}
	@Override
	public final void onCell(TableCellBox cell) {
		this.dispatcher.endBlock(cell);
	}
	@Override
	public final void onNamedValue(NamedValue3 value) {
		if (this.dispatcher.isActive()) {
			this.dispatcher.getContent().onNamedValue(value);
			return;
		}
		this.currentStyle.beginBox(value);
	}
	@Override
	public final StoryProvider createDefault() {
		if (this.dispatcher.isActive()) {
			return this.dispatcher.getContent().createDefault();
		}
		return this.currentStyle.createEmptyWriter();
	}
	@Override
	public final void reset() {
	}
	@Override
	public final void onTextRun(TextRunBase run) {
		if (this.dispatcher.isActive()) {
			this.dispatcher.getContent().onTextRun(run);
			return;
		}
		this.currentStyle.visitElement(run);
	}
	@Override
	public final void flush() {
	}
	public final Position getContext() {
		return this.context;
	}
	@Override
	public final void start() {
		// start forwards only when the dispatcher is active and also has an entry; in every other
		// case the current writer's element is ended, as finish does when inactive.
		if (!this.dispatcher.isActive() || !this.dispatcher.hasEntry()) {
			this.currentStyle.endElement();
			return;
		}
		this.dispatcher.getContent().start();
	}
	@Override
	public final void finish() {
		if (this.dispatcher.isActive()) {
			this.dispatcher.getContent().finish();
			return;
		}
		this.currentStyle.endElement();
	}
	@Override
	public final void onSkip(SkipEvent event) {
		// Both handlers are cleared before the run starts, so state gathered for earlier elements
		// does not carry into later resolveStyle calls.
		this.sessionHandler.reset();
		this.elementHandler.reset();
		this.dispatcher.startRun(event);
	}
	@Override
	public final StoryProvider createStory(ShapeRenderer8 shape) {
		if (this.dispatcher.isActive()) {
			return this.dispatcher.getContent().createStory(shape);
		}
		return this.currentStyle.createWriter(shape);
	}
	@Override
	public final void onCellEnd(TableCellBox cell) {
		this.dispatcher.handleBlock(cell);
	}
}
