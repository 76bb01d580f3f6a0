package app.layout2;

import app.core.Options;
import app.core.PathElement;
import app.core.PatternTiler;
import java.util.Collection;

/** Wraps a PatternTiler built for a chart part. */
final class Finder {
  private PatternTiler delegate;

  Finder(ChartPart chartPart) {
    LegacyLineFormat provider = new LegacyLineFormat(chartPart);
    delegate = new PatternTiler(provider);
  }

  final Collection<PathElement> find(Options options) {
    // Every call goes through the one tiler built in the constructor.
    return delegate.collectAnnotations(options, true);
  }
}
