package app.layout2;

/** Field kind resolver. */
final class OpcodeClassifier {

  /**
   * Classifies a field whose start token is 59.
   *
   * @return 1 for block, 2 for inline, 0 otherwise
   */
  static int classify(FieldBase field) {
    if (field.getStartToken() != 59) {
      return 0;
    }
    // Relies on fields with start token 59 being ImageAnnotation; otherwise the cast throws. Block
    // is checked first, so a field that is both block and inline gives 1.
    ImageAnnotation img = (ImageAnnotation) field;
    if (img.isBlock()) {
      return 1;
    }
    if (img.isInline()) {
      return 2;
    }
    return 0;
  }
}
