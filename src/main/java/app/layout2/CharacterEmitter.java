/*
 * Base for emitters that write characters into a text-segment target through a writer built on
 * that same target; subclasses supply flush.
 */
package app.layout2;

abstract class CharacterEmitter {
	protected TextSegments target;
	protected SegmentWriter writer;

	protected CharacterEmitter(TextSegments target) {
		this.target = target;
		this.writer = new SegmentWriter(target);
	}

	abstract void flush();

	protected final void writeChar(char ch, int index) {
		writeCharWithPad(ch, index, index);
	}

	/**
	 * Writes the character at index, then sets the writer's limit to padding; writeChar passes
	 * index as the padding.
	 */
	protected final void writeCharWithPad(char ch, int index, int padding) {
		this.writer.writeChar(index, ch);
		this.writer.setLimit(padding);
	}

}
