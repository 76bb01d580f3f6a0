package app.layout2;

import app.core.FontSource;
import app.core.Rectangle;

/**
 * Only finished changes after construction, and only through markDone.
 */
final class LayoutContext3
{
  private ElementContext4 context;
  private Rectangle state;
  private int level;
  private int zoomFactor;
  private boolean finished;
  private LayoutSettings2 settings;

  LayoutContext3(final ElementContext4 context, final Rectangle state, final int zoomFactor, final LayoutSettings2 settings, final int level, final boolean finished)
  {
    this.context = context;
    this.state = state;
    this.zoomFactor = zoomFactor;
    this.settings = settings;
    this.level = level;
    this.finished = finished;
  }

  /**
   * How the context draws DrawingML effects (EffectSettings.getMode): 0 simplified at low
   * resolution, 1 none, 2 fine (blurs applied).
   */
  final int getPageCount()
  {
    return this.context.getSettings().getMode();
  }

  final DocumentNode2 getDocument()
  {
    return this.context.getDocument();
  }

  /** The effect mode (see getPageCount), as the shadow painter tests it. */
  final int getKind()
  {
    return getPageCount();
  }

  /** Effects drawn simplified at low resolution (mode 0). */
  final boolean isSimple()
  {
    return getPageCount() == 0;
  }

  /** The color source shadows are resolved against (the context's column source). */
  final ColumnSource getColor()
  {
    return getRenderer();
  }

  /** The resolution blurs are rendered at: the zoom factor. */
  final int getBlurRadius()
  {
    return this.zoomFactor;
  }

  /** The document that owns the rendered effect images. */
  final DocumentNode2 getStyle()
  {
    return getDocument();
  }

  final float getScale()
  {
    // Reciprocal of the zoom factor; e.g. 4 gives 0.25. The int converts to float, so 0 gives
    // infinity rather than an exception.
    return 1.0f / this.zoomFactor;
  }

  final ColumnSource getRenderer()
  {
    return this.context.getColumnSource();
  }

  final void logWarning(final String s)
  {
    this.context.getErrorListener().onMessage(2, 2, s);
  }

  final FontSource getFormatter()
  {
    // The document settings serve as the font source.
    return this.context.getDocument().getSettings();
  }

  final void markDone()
  {
    this.finished = true;
  }

  final LayoutSettings2 getSettings()
  {
    return this.settings;
  }

  final int getZoomFactor()
  {
    return this.zoomFactor;
  }

  final Rectangle getState()
  {
    return this.state;
  }

  final boolean isDone()
  {
    return this.finished;
  }

  final ElementContext4 getContext()
  {
    return this.context;
  }

  final int getLevel()
  {
    return this.level;
  }
}
