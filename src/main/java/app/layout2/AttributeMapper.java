/*
 * Converts a node's attributes into CSS entries that are added to a PropertyMap2. apply always
 * runs in this order: the dir attribute, then the subclass's applyStyle, then applyDefaults unless
 * bit 1 of flags is set, then the hidden attribute when shouldApply returns true, as the base
 * version does. Subclasses can call the static valign and bgcolor helpers from their own
 * applyStyle.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

abstract class AttributeMapper {
  private static void applyHidden(NamedNode element, PropertyMap2 result) {
    if (element.format("hidden") != null) {
      result.addEntry(new NamedItem("display", CssValue.NONE, (byte) 0));
    }

  }

  private static void applyDirection(NamedNode element, PropertyMap2 result) {
    String dir = StringUtils2.toUpperAscii(element.replaceValue("dir", ""));
    // The upper-cased dir value is looked up in the shared keyword list. Only LTR (index 4) or RTL
    // (index 5) add a direction entry together with unicode-bidi embed. Unknown values and TOP to
    // BASELINE add nothing.
    switch(alignKeywords.indexOf(dir)) {
      case 4:
        result.addEntry(new NamedItem("direction", CssValue.LTR, (byte) 0));
        result.addEntry(new NamedItem("unicode-bidi", CssValue.EMBED, (byte) 0));
        return;
      case 5:
        result.addEntry(new NamedItem("direction", CssValue.RTL, (byte) 0));
        result.addEntry(new NamedItem("unicode-bidi", CssValue.EMBED, (byte) 0));
    }

  }

  protected static void applyVerticalAlign(NamedNode node, PropertyMap2 result) {
    String align = StringUtils2.toUpperAscii(node.replaceValue("valign", ""));
    // Only indexes 0 to 3 add a vertical-align entry, so LTR or RTL written in valign are ignored.
    switch(alignKeywords.indexOf(align)) {
      case 0:
        result.addEntry(new NamedItem("vertical-align", CssValue.TOP, (byte) 0));
        break;
      case 1:
        result.addEntry(new NamedItem("vertical-align", CssValue.MIDDLE, (byte) 0));
        break;
      case 2:
        result.addEntry(new NamedItem("vertical-align", CssValue.BOTTOM, (byte) 0));
        break;
      case 3:
        result.addEntry(new NamedItem("vertical-align", CssValue.BASELINE, (byte) 0));
    }

  }

  protected static void applyBgColor(NamedNode node, PropertyMap2 result) {
    CssValue color = CssValue.parseColor(node.format("bgcolor"));
    // When parseColor yields null, no background entry is added.
    if (color != null) {
      result.addEntry(new NamedItem("background-color", color, (byte) 0));
    }

  }

  protected boolean shouldApply() {
    return true;
  }

  protected void applyDefaults(NamedNode node, PropertyMap2 result) {
  }

  protected abstract void applyStyle(NamedNode node, PropertyMap2 result);

  final void apply(NamedNode node, PropertyMap2 result, int flags) {
    applyDirection(node, result);
    this.applyStyle(node, result);
    if ((flags & 1) == 0) {
      this.applyDefaults(node, result);
    }

    if (this.shouldApply()) {
      applyHidden(node, result);
    }

  }

  /**
   * Shared by the direction and valign lookups; indexOf returns the position in this list, for
   * example RTL gives 5.
   */
  private static final StringIndexMap2 alignKeywords = new StringIndexMap2("TOP", "MIDDLE", "BOTTOM", "BASELINE", "LTR", "RTL");
}
