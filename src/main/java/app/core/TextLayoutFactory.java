/*
 * Wires a BaseRenderingController to an XmlWriter2 on the given sink; the one NameGenerator built
 * from it is shared with an SvgRenderer.
 */
package app.core;

public final class TextLayoutFactory extends BaseRenderingController
{
  private TextLayoutFactory(final NameGenerator generator) {
    super(generator, new SvgRenderer(generator));
  }

  public TextLayoutFactory(final ByteSink2 sink, final PageOptions pageOptions, final RenderSettings renderSettings, final TextEncoding textEncoding) {
    this(new NameGenerator(new XmlWriter2(sink, textEncoding, pageOptions.getWriterOptions()), pageOptions, renderSettings));
  }
}
