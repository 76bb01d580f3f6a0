/*
 * Bundles what element processing reads from its surroundings: the document, effect renderer and
 * settings, converter, render state source, error listener, and a column source that
 * setColumnSource can replace.
 */
package app.layout2;

import app.core.ErrorListener;

/**
 * Context interface for element processing.
 */
interface ElementContext4
{
  public abstract DocumentNode2 getDocument();
  
  public abstract EffectRenderer getEffectRenderer();
  
  public abstract void setColumnSource(ColumnSource layoutColumn);
  
  public abstract RenderStateSource getRenderer();
  
  public abstract Converter getConverter();
  
  public abstract ColumnSource getColumnSource();
  
  public abstract ErrorListener getErrorListener();

  /** How DrawingML effects are drawn (EffectSettings.getMode). */
  public abstract EffectSettings getSettings();
}
