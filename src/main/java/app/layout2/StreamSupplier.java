package app.layout2;

import app.core.DrawCommand2;
import app.core.NamedCommand;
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

	@Override
	public final DrawCommand2 getDocument() {
		NamedCommand command = new NamedCommand(this.name, this.source.nextCounter());
		this.sink.insert(new WrapperNode(command.getContent()));
		return command;
	}
}
