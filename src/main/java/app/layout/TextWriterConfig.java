/*
 * Text output options with format code 57. create reuses a TextWriterConfig passed in or makes a
 * new one, then takes the section's encoding unless an encoding was set explicitly or the
 * section's encoding is fixed.
 */
package app.layout;

public class TextWriterConfig extends Config {

  TextDecoder encoding = TextDecoder.getDefault();

  /** Whether the encoding may still be taken over from the section. */
  boolean encodingDefault = true;

  boolean trimSpaces = false;

  int lineWidth = 1;

  String lineSeparator = "\r\n";

  public TextWriterConfig() {
    format = 57;
  }

  static TextWriterConfig create(final SectionInfo version, final Config current) {
    final TextWriterConfig out;
    if (current instanceof TextWriterConfig) {
      out = (TextWriterConfig) current;
    } else {
      out = new TextWriterConfig();
    }

    if (out.encodingDefault == true && version.encodingFixed == false) {

      out.encoding = version.getEncoding();
    }

    return out;
  }

  public TextDecoder getEncoding() {
    return this.encoding;
  }

  public int getLineWidth() {
    return this.lineWidth;
  }

  public String getLineSeparator() {
    return this.lineSeparator;
  }

  public void setEncoding(final TextDecoder v) {
    this.encoding = v;
    // Clearing this keeps later create calls from overwriting the chosen encoding.
    this.encodingDefault = false;
  }
}
