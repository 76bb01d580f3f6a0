package app.layout2;

import app.core.DrawCommand2;
import app.core.IndexedElement;
import app.core.ParagraphElement;
import app.core.Position;

final class StreamSupplier implements StoryProvider {
	private StreamSettings source;
	private Position sink;
	private String name;

	public StreamSupplier(StreamSettings source, Position sink, String name) {
		this.source = source;
		this.sink = sink;
		this.name = name;
	}

	/**
	 * A tagged group for the story's drawing, numbered by the settings' counter and carrying the
	 * story name; the structure position gets a reference to that number.
	 */
	@Override
	public final DrawCommand2 getDocument() {
		int id = this.source.nextCounter();
		ParagraphElement command = new ParagraphElement(id, null);
		command.setName(this.name);
		IndexedElement reference = new IndexedElement();
		reference.setIndex(id);
		this.sink.insert(reference);
		return command;
	}
}
