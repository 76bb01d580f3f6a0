package app.layout2;

/**
 * The settings of one stream write (label, payload, enabled flag, time stamp and a running
 * counter): a plain holder with no validation on any setter.
 */
final class StreamSettings
{
  private String label;
  private Painter payload;
  private boolean enabled;
  private long timestamp = 0L;
  private int counter = 1;
  private String defaultStyle = "normal";

  public final void setLabel(String label)
  {
    this.label = label;
  }

  public final void setPayload(Painter payload)
  {
    this.payload = payload;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public final void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public final String getLabel()
  {
    return label;
  }

  public final boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Returns the value, then increments it, so the first call yields 1 and the next yields 2.
   */
  public final int nextCounter()
  {
    return counter++;
  }

  public final long getTimestamp()
  {
    return timestamp;
  }

  public final Painter getPayload()
  {
    return payload;
  }

  /**
   * The font style given to each word the extended renderer writes; the words keep the normal
   * (upright) style.
   */
  public final String getDefaultStyle()
  {
    return defaultStyle;
  }
}
