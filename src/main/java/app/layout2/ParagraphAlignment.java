/*
 * Maps a paragraph alignment code to its name. Codes 0–5 and 7–10 have names; any other value, 6
 * included, yields the fixed unknown-value message.
 */
package app.layout2;

public final class ParagraphAlignment {
  public static String alignmentName(int align) {
    String key = "Unknown ParagraphAlignment value.";
    switch (align) {
    case 0:
      key = "Left";
      break;
    case 2:
      key = "Right";
      break;
    case 1:
      key = "Center";
      break;
    case 3:
      key = "Justify";
      break;
    case 4:
      key = "Distributed";
      break;
    case 8:
      key = "ArabicLowKashida";
      break;
    case 5:
      key = "ArabicMediumKashida";
      break;
    case 7:
      key = "ArabicHighKashida";
      break;
    case 9:
      key = "ThaiDistributed";
      break;
    case 10:
      key = "MathElementCenterAsGroup";
      break;
    }
    return key;
  }
}
