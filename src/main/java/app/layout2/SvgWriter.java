/*
 * Serializes an SVG element tree to bytes through an XML writer. serialize sets up the writer over
 * a buffer and starts a depth-first walk. writeElement opens each tag, writes the sorted
 * attributes, then the chosen style, then the sorted entity attributes, and then recurses into the
 * children before closing the tag. An element for which isBlankText is true is written as text
 * instead, either verbatim or with its whitespace reshaped by indenting or collapsing, depending
 * on the writer's mode. An image href that names a stored resource is inlined as a base64 data
 * URI.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Collections;

final class SvgWriter {

  /**
   * Replaces the five XML special characters with entity references and copies every other
   * character unchanged; for example, a<"b" becomes a&lt;&quot;b&quot;.
   */
  private static String escapeAttribute(String st) {
    StringBuilder sb = new StringBuilder(st.length());
    for (int i = 0; i < st.length(); i++) {
      String st1;
      char ch = st.charAt(i);
      switch (ch) {
        case '&':
          st1 = "&amp;";
          break;

        case '<':
          st1 = "&lt;";
          break;

        case '>':
          st1 = "&gt;";
          break;

        case '"':
          st1 = "&quot;";
          break;

        case '\'':
          st1 = "&apos;";
          break;

        default:
          sb.append(ch);
          // continue skips the append below, which only runs for replaced characters.
          continue;
      }

      app.core.StringBuilders.appendIfNotNull(sb, st1);
    }
    return sb.toString();
  }

  private static String collapseWhitespace(String st) {
    StringBuilder sb = new StringBuilder(st.length());
    // p stays true until the first kept character, so leading spaces are dropped. After that, runs
    // of spaces are counted and written as one space only when another character follows, so
    // trailing spaces disappear. For example, "  a   b  " becomes "a b". Dropped line breaks and
    // tabs do not become spaces, so "a\nb" gives "ab".
    boolean p = true;
    int pendingSpaces = 0;
    for (int i = 0; i < st.length(); i++) {
      char ch = st.charAt(i);
      if (ch == '\r' || ch == '\n' || ch == '\t' || p && ch == ' ') {
        // line breaks, tabs and leading spaces are dropped
      } else if (ch == ' ') {
        pendingSpaces++;
      } else {
        // The mask treats the count as unsigned, which amounts to a positive-count test for the
        // counts reached here.
        if ((pendingSpaces & 0xffffffffL) > 0L) {
          sb.append(' ');
        }
        sb.append(ch);
        p = false;
        pendingSpaces = 0;
      }
    }
    return sb.toString();
  }

  /**
   * Rebuilds each line's leading spaces as one tab per four spaces plus the remainder in spaces;
   * for example, "a\n      b\nc" becomes "a\n", then a tab, two spaces and "b\n", then "c".
   */
  private static String indentText(String st) {
    int len = st.length();
    StringBuilder sb = new StringBuilder(len);
    StringBuilder line = new StringBuilder(len);
    st = app.core.StringUtils2.trim(st);
    boolean p = true;
    int indent = 0;
    for (int i = 0; i < st.length(); i++) {
      char ch = st.charAt(i);
      if (p && ch == ' ') {
        indent++;
      } else {
        line.append(ch);
        if (ch == '\n') {
          if (line.length() > 0) {
            int tabCount = indent / 4;
            if (tabCount > 0) {
              app.core.StringBuilders.appendRepeated(sb, '\t', tabCount);
            }
            int spaceCount = indent % 4;
            if (spaceCount > 0) {
              app.core.StringBuilders.appendRepeated(sb, ' ', spaceCount);
            }
            app.core.StringBuilders.appendObject(sb, line);
          }
          line.setLength(0);
          p = true;
          indent = 0;
        } else {
          p = false;
        }
      }
    }
    if (line.length() > 0) {
      app.core.StringBuilders.appendObject(sb, line);
    }
    return sb.toString();
  }

  private static void writeText(app.layout2.SvgElement e, app.core.XmlWriter2 sb) {
    String st = escapeAttribute(e.getText());
    // r is true for blank text directly inside a text or tspan element; such text is written as
    // escaped, without reshaping its whitespace.
    boolean r =
        e.isBlankText()
            && e.getParentElement() != null
            && ("text".equals(e.getParentElement().getTag())
                || "tspan".equals(e.getParentElement().getTag()));
    if (app.layout2.SvgStyleParser.isWhitespacePreserved(e) || r) {
      sb.writeXml(st);
    } else {
      // In indenting mode, leading spaces become tabs line by line; otherwise whitespace is
      // collapsed. writeMarkup is told whether the result still contains a line break.
      if (sb.isIndenting()) {
        st = indentText(st);
      } else {
        st = collapseWhitespace(st);
      }
      sb.writeMarkup(st, st.contains("\n"));
    }
  }

  private static void writeAttributes(app.layout2.SvgElement e, app.core.XmlWriter2 sb) {
    if (e.getEntities() == null) {
      return;
    }

    // Keys are sorted so the output order does not depend on the map's iteration order; null or
    // empty keys are skipped.
    ArrayList<String> keys = app.core.Lists.toArrayList(e.getEntities().keySet());
    Collections.sort(keys);
    for (String key : keys) {
      if (app.core.StringUtils2.isNullOrEmpty(key)) {
        continue;
      }

      String u = "" + key;
      String v = e.getEntities().get(key);
      // An entity whose value is the SVG namespace URI is written only on the root element, so
      // nested elements do not repeat it.
      if (!e.isSvgRoot() && "http://www.w3.org/2000/svg".equals(v)) {
        continue;
      }

      sb.setAttribute(u, v);
    }
  }

  private static void writeStyle(app.layout2.SvgElement e, app.core.XmlWriter2 sb) {
    app.layout2.ComputedStyle st = null;
    // The stroke style is used when the element has a style attribute, or when it is a root for
    // which isSvgRootWithParent is false. Otherwise the fill style is used, but only when there is
    // no style attribute. Either way the chosen style must be non-empty, and at most one style
    // attribute is written.
    if ((e.hasAttribute("style") || e.isSvgRoot() && !e.isSvgRootWithParent())
        && e.getStrokeStyle().getCount() > 0) {
      st = e.getStrokeStyle();
    } else if (!e.hasAttribute("style") && e.getFillStyle().getCount() > 0) {
      st = e.getFillStyle();
    }

    if (st != null) {
      sb.setAttribute("style", st.describe());
    }
  }

  private static void writeElementAttributes(app.layout2.SvgElement e, app.core.XmlWriter2 sb) {
    // style is skipped in this loop because writeStyle writes it after the other attributes.
    ArrayList<String> names = app.core.Lists.newArrayList(e.getAttributeNames());
    Collections.sort(names);
    for (String name : names) {
      if ("style".equals(name)) {
        continue;
      }

      app.layout2.NameValuePair a = e.getAttributeNode(name);
      if (a == null) {
        continue;
      }

      // An image href that matches a key in the element's resources is replaced by a data URI
      // built from the bytes' detected MIME type and their base64 text.
      if (e.getResources() != null
          && "image".equals(e.getTag())
          && "href".equals(name)
          && e.getResources().containsKey(a.getValue())) {
        byte[] data = e.getResources().get(a.getValue());
        String st =
            app.core.StringUtils2.format(
                "data:{0};base64,{1}",
                app.core.FileFormats.getMimeType(app.core.ImageFormats.detectFormat(data)),
                app.core.Base64Codec3.toBase64(data));
        sb.setAttribute(a.getName(), st);
      } else {
        sb.setAttribute(a.getName(), a.getValue());
      }
    }
    writeStyle(e, sb);
    writeAttributes(e, sb);
  }

  private static void writeElement(app.layout2.SvgElement e, app.core.XmlWriter2 sb) {
    // An element for which isBlankText is true writes only its text, never a tag.
    if (e.isBlankText()) {
      writeText(e, sb);
      return;
    }

    // All attributes are set before any child is written, and endElement runs after the children
    // to close this element.
    sb.setStyle(e.getTag());
    writeElementAttributes(e, sb);
    if ("svg".equals(e.getTag()) && !e.hasAttribute("")) {
      sb.setAttribute("", e.getLabel());
    }

    for (app.layout2.SvgElement child : e.getChildren2()) {
      writeElement(child, sb);
    }
    sb.endElement();
  }

  static byte[] serialize(
      app.layout2.SvgElement e, app.core.TextEncoding charset, boolean indenting) {
    // The buffer is closed in finally, both after toByteArray has taken its bytes and when writing
    // throws.
    app.core.Buffer2 b = new app.core.Buffer2();
    try {
      app.core.XmlWriter2 st = new app.core.XmlWriter2(b, charset, indenting);
      writeElement(e, st);
      // Flushing first moves any output the writer still holds into the buffer before its bytes
      // are taken.
      st.flush();
      return b.toByteArray();
    } finally {
      b.close();
    }
  }

}
