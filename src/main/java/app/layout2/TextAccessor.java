/*
 * Adapts a FormatSwitches to NameSource by reading its text at fixed indexes: first name from 1,
 * second from 0, third from 2, with both flags false.
 */
package app.layout2;

final class TextAccessor implements NameSource {
  private FormatSwitches source;

  TextAccessor(FormatSwitches source) {
    this.source = source;
  }

  @Override
  public final String getFirstName() {
    return this.source.getText(1, false, false);
  }

  @Override
  public final String getSecondName() {
    return this.source.getText(0, false, false);
  }

  @Override
  public final String getThirdName() {
    return this.source.getText(2, false, false);
  }
}
