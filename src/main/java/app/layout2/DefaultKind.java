/*
 * A TextProperties variant whose only change is that getSize returns 7.
 */
package app.layout2;

final class DefaultKind extends TextProperties {
  @Override
  final int getSize() {
    return 7;
  }
}
