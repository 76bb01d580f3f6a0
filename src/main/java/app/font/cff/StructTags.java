package app.font.cff;

/**
 * The text of a content stream: each operator line written is ended with a newline.
 */
public class StructTags {
	private final StringBuilder text = new StringBuilder();

	public void write(String line) {
		this.text.append(line).append('\n');
	}

	@Override
	public String toString() {
		return this.text.toString();
	}
}
