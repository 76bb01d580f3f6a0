/*
 * Holds the chart settings, style set and slot store used together; style and layout stay null
 * until set, while the slot store exists from construction and getSettings returns that same
 * object each time.
 */
package app.layout2;

// Mutable settings and style context holder
final class ContextHolder2
{
  private ChartSettings style;
  private StyleSet layout;
  private SlotStore settings = new SlotStore();
  
  final void setStyle(ChartSettings style_new)
  {
    this.style = style_new;
  }

  final void setLayout(StyleSet layout_new)
  {
    this.layout = layout_new;
  }
  
  final StyleSet getLayout()
  {
    return this.layout;
  }
  
  final SlotStore getSettings()
  {
    return this.settings;
  }
  
  final ChartSettings getStyle()
  {
    return this.style;
  }
}
