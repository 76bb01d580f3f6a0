package app.layout2;

import app.core.FontNameRegistry;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import java.util.Collection;

final class LinkSpec {
  private int widthValue;
  /**
   * Stays 0 unless \f carries a value that parses as an integer.
   */
  private int textValue;
  private String firstText = "";
  private String secondText = "";
  private String thirdText = "";
  private boolean hasAttribute;
  private static FontNameRegistry registry = new FontNameRegistry();
  private static final StringIndexMap2 markerMap;

  private void setFirstText(String value) {
    // Null becomes empty; together with the field initializers this means the text getters never
    // return null.
    this.firstText = value == null ? "" : value;
  }

  private void setSecondText(String value) {
    this.secondText = value == null ? "" : value;
  }

  private void setThirdText(String value) {
    this.thirdText = value == null ? "" : value;
  }

  private static String encodeMarker(int code) {
    return registry.nameOrDefault(code, "\\p");
  }

  private static int decodeMarker(String code) {
    return registry.idOf(code, 0);
  }

  static LinkSpec parse(String input) {
    LinkSpec spec = new LinkSpec();
    FormatSwitches switches = new FormatSwitches(input, new EscapeSequenceParser());
    spec.setFirstText(switches.getText(0, true, true));
    spec.setSecondText(switches.getText(1, true, true));
    spec.setThirdText(switches.getText(2, true, true));
    spec.hasAttribute = switches.contains("\\a");
    int yVal = NumberFormatHelper.parseIntDefaultMin(switches.getValue("\\f", true));
    if (yVal != Integer.MIN_VALUE) {
      spec.textValue = yVal;
    }

    spec.widthValue = computeFlags(switches.getSwitches());
    return spec;
  }

  // The last known marker switch wins.
  private static int computeFlags(Collection<SwitchEntry> flags) {
    int result = 0;

    for (SwitchEntry flag : flags) {
      String name = flag.getName().toLowerCase();
      int index = markerMap.indexOf(name);
      // markerMap only tests membership. Its indices follow alphabetical order and differ from the
      // registry ids, so the id comes from decodeMarker. E.g. the switches \b then \R give 3,
      // because names are lowercased and the last marker wins.
      if (index != 0 && index != 1 && index != 2 && index != 3 && index != 4 && index != 5) {
        continue;
      }

      result = decodeMarker(name);
    }

    return result;
  }

  static LinkSpec fromSource(ElementRange context) {
    context.getKind();
    // The linking field (LINK and the like) is read from its own field code: arguments and switches.
    FieldBase source = CodecFactory.createWithContext(context.getStartElement(), context.getMiddleElement(), context.getEndElement());
    FormatSwitches code = source.getResultObject();
    LinkSpec result = new LinkSpec();
    result.setFirstText(code.getText(0, true, true));
    result.setSecondText(code.getText(1, true, true));
    result.setThirdText(code.getText(2, true, true));
    result.hasAttribute = code.contains("\\a");
    int yVal = NumberFormatHelper.parseIntDefaultMin(code.getValue("\\f", true));
    if (yVal != Integer.MIN_VALUE) {
      result.textValue = yVal;
    }

    result.widthValue = computeFlags(source.getResultObject().getSwitches());
    return result;
  }

  final boolean isFlagged() {
    return this.hasAttribute;
  }

  final String getFirstText() {
    return this.firstText;
  }

  final String getSecondText() {
    return this.secondText;
  }

  final String getThirdText() {
    return this.thirdText;
  }

  final int getWidthValue() {
    return this.widthValue;
  }

  final int getTextValue() {
    return this.textValue;
  }

  static {
    // This block runs after registry's own initializer, since static initializers run in source
    // order, so registry already exists here. markerMap is final and is set only in this block.
    registry.register("\\p", 0);
    registry.register("\\b", 1);
    registry.register("\\h", 2);
    registry.register("\\r", 3);
    registry.register("\\t", 4);
    registry.register("\\u", 5);
    markerMap = new StringIndexMap2(new String[]{"\\b", "\\h", "\\p", "\\r", "\\t", "\\u"});
  }

  static String toLinkString(DocumentPropertyAccessor link) {
    StringBuilder result = new StringBuilder();
    // The text and the tag are quoted but the value is not, and each part is followed by a space.
    StringBuilders.appendFormatted(result, " LINK {0} {1} {2} ", link.getValue(), StringQuoter.quote(link.getText()), StringQuoter.quote(link.getTag()));
    if (link.isEnabled()) {
      StringBuilders.appendFormatted(result, "{0} ", "\\a");
    }

    if (link.getOffsetY() != 0) {
      StringBuilders.appendFormatted(result, "{0} {1} ", "\\f", link.getOffsetY());
    }

    // Codes without a registered name fall back to \p.
    StringBuilders.appendIfNotNull(result, encodeMarker(link.getOffsetX()));
    return result.toString();
  }
}
