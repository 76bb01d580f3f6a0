/*
 * A stream source that, on reset, loads a document into the output sink through an HtmlImporter.
 * It always reports itself as not empty, and readNext always yields null.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.TextEncoding;

final class ChartRenderer implements StreamSource
{
  private RenderOptions frame;
  private ByteSink2 outputSink;
  private BlockParserState fallbackSource;
  private Document configuration;

  ChartRenderer(final ByteSink2 outputSink, final LoadOptions loadOptions, final BlockParserState fallbackSource, final Document configuration)
  {
    // Reuses loadOptions when it already is a RenderOptions; otherwise wraps it in a new one.
    this.frame = ((loadOptions instanceof RenderOptions) ? ((RenderOptions) loadOptions) : new RenderOptions(loadOptions));
    this.outputSink = outputSink;
    this.fallbackSource = fallbackSource;
    this.configuration = configuration;
  }

  @Override
  public final boolean isEmpty()
  {
    return false;
  }

  @Override
  public final ByteSink2 readNext()
  {
    return null;
  }

  @Override
  public final void reset()
  {
    TextEncoding a;
    // The encoding comes from the frame's metrics when they are set, otherwise from the fallback
    // source's content, and is null when there is no fallback source.
    if (this.frame.getMetrics() != null)
    {
      a = this.frame.getMetrics();
    }
    else
    {
      a = ((this.fallbackSource != null) ? this.fallbackSource.getContent() : null);
    }
    // The loader takes the frame's style and the configuration's exporter value, and its byte cap
    // comes from the frame's limit.
    final ResourceLoader3 q = new ResourceLoader3(this.frame.getStyle(), this.configuration.getExporterValue());
    q.setMaxBytes(this.frame.getLimit());
    new HtmlImporter(this.frame.toOptions(), 50, q).loadDocument(this.outputSink, a, this.configuration);
  }
}
