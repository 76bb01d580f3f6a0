package app.layout2;

/** Text properties of size 8. */
final class EightMode extends TextProperties {

  @Override
  final int getSize() {
    // Constant, regardless of instance state.
    return 8;
  }
}
