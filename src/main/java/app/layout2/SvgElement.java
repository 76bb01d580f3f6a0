/*
 * Holds one parsed SVG node: its tag, attribute and entity maps, child list, sibling links, owner
 * node, and computed fill and stroke styles, plus geometry and paint values set through separate
 * setters. Nodes with an empty tag and non-empty text act as text nodes; getParent, getNext and
 * getLast pass over them, while getValue reads only them. Attribute lookups, including id, class
 * and lang, all go through replaceValue, which returns the given default for a missing key.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.HashMap;

class SvgElement implements NamedNode {
  private static String[] EMPTY_NAMES = new String[0];
  private String text;
  private SvgElement nextSibling, previousSibling;
  private double startX, y, fontSize, opacity, dashOffset, miterLimit;
  private Bounds paintTexture;
  private GradientAttributes clipPath;
  private ShapeStyle cssRules;
  private HashMap<String, byte[]> resources;
  private String[] classNames;
  private String label;
  private String tag;
  private ArrayList<SvgElement> children;
  private HashMap<String, NameValuePair> attributes;
  private NamedNode ownerNode;
  private HashMap<String, String> entities;
  private ComputedStyle fillStyle, strokeStyle;

  /**
   * Stores the attribute and entity maps as given, without copying. The fill and stroke styles
   * both start at ComputedStyle.DEFAULT.
   */
  SvgElement(String tag, String label, HashMap<String, NameValuePair> attributes,
      HashMap<String, String> entities, NamedNode ownerNode) {
    this.tag = tag;
    this.label = label;
    this.children = new ArrayList<SvgElement>();
    this.attributes = attributes;
    this.entities = entities;
    this.ownerNode = ownerNode;
    this.fillStyle = strokeStyle = ComputedStyle.DEFAULT;
  }

  /**
   * Walks up through parent elements until one has a lang attribute. A lang on an enclosing g
   * reaches every descendant without its own, and reaching the root without one yields an empty
   * string.
   */
  private static String resolveLang(SvgElement node) {
    do {
      String s = node.replaceValue("lang", null);
      if (s != null) return s;
      if (node.getParentElement() == null) return "";

      node = node.getParentElement();
    } while (true);
  }

  /**
   * An empty or missing class attribute yields the shared empty array.
   */
  private String[] splitClassNames() {
    String text = replaceValue("class", null);
    return StringUtils2.isEmpty(text) ? EMPTY_NAMES : CssConverter.splitTokens(text);
  }

  /**
   * An existing key keeps its NameValuePair object and only its value changes. Copies made by
   * copyWithParent share those objects, so they see the change too.
   */
  final void addAttribute(String key, String value) {
    if (attributes.containsKey(key))
      attributes.get(key).setValue(value);
    else
      MapUtil.add(attributes, key, new NameValuePair(key, value));
  }

  final void setStartX(double startX) {
    this.startX = startX;
  }

  final void setText(String text) {
    this.text = text;
  }

  final void setY(double y) {
    this.y = y;
  }

  final NameValuePair getAttributeNode(String prefix) {
    return attributes.containsKey(prefix) ? attributes.get(prefix) : null;
  }

  final void setFillStyle(ComputedStyle fillStyle) {
    this.fillStyle = fillStyle;
  }

  final void setStrokeStyle(ComputedStyle strokeStyle) {
    this.strokeStyle = strokeStyle;
  }

  /**
   * The copy gets new attribute and entity maps but the same NameValuePair objects and the same
   * sibling references. Its children are copied recursively and owned by the new element.
   */
  final SvgElement copyWithParent(NamedNode ownerNode) {
    HashMap<String, NameValuePair> copyAttrs = new HashMap<String, NameValuePair>(
        this.attributes);
    HashMap<String, String> copyEntities = new HashMap<String, String>(
        this.entities);
    SvgElement svgElement = new SvgElement(tag, label, copyAttrs, copyEntities, ownerNode);
    svgElement.text = text;
    svgElement.nextSibling = nextSibling;
    svgElement.previousSibling = previousSibling;
    svgElement.strokeStyle = this.fillStyle;
    for (SvgElement child : this.children)
      Lists.addAndGetIndex(svgElement.children, child.copyWithParent(svgElement));

    return svgElement;
  }

  /**
   * The map is created on the first put, so getResources returns null until then; a repeated key
   * replaces the earlier bytes.
   */
  final void putResource(String key, byte[] value) {
    if (resources == null) resources = new HashMap<String, byte[]>();

    if (resources.containsKey(key))
      resources.put(key, value);
    else
      MapUtil.add(resources, key, value);
  }

  final ArrayList<SvgElement> getChildren2() {
    return children;
  }

  final void setMiterLimit(double miterLimit) {
    this.miterLimit = miterLimit;
  }

  final void setDashOffset(double dashOffset) {
    this.dashOffset = dashOffset;
  }

  final void setOpacity(double opacity) {
    this.opacity = opacity;
  }

  final void setFontSize(double fontSize) {
    this.fontSize = fontSize;
  }

  final void setPreviousSibling(SvgElement previousSibling) {
    this.previousSibling = previousSibling;
  }

  final HashMap<String, byte[]> getResources() {
    return resources;
  }

  final HashMap<String, String> getEntities() {
    return entities;
  }

  final ShapeStyle getCssRules() {
    return cssRules;
  }

  final java.util.Set<String> getAttributeNames() {
    return attributes.keySet();
  }

  /**
   * True for svg, symbol, marker, pattern and view tags.
   */
  final boolean isRenderable() {
    return this.isSvgRoot() || "symbol".equals(this.tag) || "marker".equals(this.tag)
        || "pattern".equals(this.tag) || "view".equals(this.tag);
  }

  final GradientAttributes getClipPath() {
    return clipPath;
  }

  final Bounds getPaintTexture() {
    return paintTexture;
  }

  /**
   * Only the direct parent is checked, here and in isInDefsElement; a use or defs further up does
   * not count.
   */
  final boolean isInUseElement() {
    return this.getParentElement() != null && "use".equals(this.getParentElement().tag);
  }

  final boolean isInDefsElement() {
    return this.getParentElement() != null && "defs".equals(this.getParentElement().tag);
  }

  @Override
  public final String getName() {
    return resolveLang(this);
  }

  /**
   * True for an svg element that has a parent element.
   */
  final boolean isSvgRootWithParent() {
    return this.isSvgRoot() && this.getParentElement() != null;
  }

  @Override
  public final NamedNode[] getChildren() {
    return this.children.toArray(new SvgElement[0]);
  }

  final boolean isSvgRoot() {
    return "svg".equals(this.tag);
  }

  final double getHeight() {
    return startX;
  }

  final boolean hasViewBoxOrTexture() {
    return paintTexture != null || this.hasAttribute("viewBox");
  }

  @Override
  public final String getTag() {
    return tag;
  }

  final double getMiterLimit() {
    return miterLimit;
  }

  @Override
  public final String replaceValue(String key, String defaultValue) {
    if (attributes.containsKey(key)) {
      NameValuePair kvp = attributes.get(key);
      return kvp.getValue();
    }
    return defaultValue;
  }

  final double getDashOffset() {
    return dashOffset;
  }

  @Override
  public final NamedNode getParent() {
    // Follows nextSibling links past text nodes and returns the first other node, or null at the
    // end of the chain. getNext does the same through previousSibling.
    SvgElement e = nextSibling;
    while (e != null && e.isBlankText()) e = e.nextSibling;

    return e;
  }

  final double getOpacity() {
    return opacity;
  }

  final String getId() {
    return this.replaceValue("id", null);
  }

  final double getFontSize() {
    return fontSize;
  }

  @Override
  public final String getLabel() {
    return label;
  }

  final SvgElement getParentElement() {
    return Casts.castTo(ownerNode, SvgElement.class);
  }

  @Override
  public final String getValue() {
    // Concatenates, in order, the text of the children that are text nodes; with none, it returns
    // an empty string.
    StringBuilder sb = null;
    for (SvgElement item : this.children) {
      if (item.isBlankText()) {
        if (sb == null) sb = new StringBuilder();

        StringBuilders.appendIfNotNull(sb, item.text);
      }
    }

    return sb != null ? sb.toString() : "";
  }

  /**
   * Collects, in order, the children that are not text nodes.
   */
  final ArrayList<SvgElement> getTextChildren() {
    ArrayList<SvgElement> nodes = new ArrayList<SvgElement>();
    for (SvgElement e : this.children) {
      if (!e.isBlankText()) Lists.addAndGetIndex(nodes, e);
    }

    return nodes;
  }

  @Override
  public final NamedNode getNext() {
    SvgElement e = previousSibling;
    while (e != null && e.isBlankText()) e = e.previousSibling;

    return e;
  }

  final boolean hasValidId() {
    // True when the id attribute exists and is not empty.
    return StringUtils3.isNotEmpty(this.getId());
  }

  @Override
  public final boolean isLeaf() {
    return false;
  }

  final void setPaintTexture(Bounds paintTexture) {
    this.paintTexture = paintTexture;
  }

  final void setCssRules(ShapeStyle cssRules) {
    this.cssRules = cssRules;
  }

  @Override
  public final NamedNode getLast() {
    // Returns the first child that is not a text node, or null if there is none.
    for (SvgElement element : this.children) {
      if (!element.isBlankText()) return element;
    }

    return null;
  }

  final void setClipPath(GradientAttributes clipPath) {
    this.clipPath = clipPath;
  }

  final void setNextSibling(SvgElement nextSibling) {
    this.nextSibling = nextSibling;
  }

  @Override
  public final NamedNode getFirstChild() {
    return ownerNode;
  }

  final ComputedStyle getFillStyle() {
    return fillStyle;
  }

  @Override
  public final String format(String key) {
    return replaceValue(key, null);
  }

  final ComputedStyle getStrokeStyle() {
    return strokeStyle;
  }

  @Override
  public final String[] getNames() {
    // The names are split once and cached, so a class attribute changed afterwards is not
    // reflected.
    return classNames == null ? (classNames = splitClassNames()) : classNames;
  }

  @Override
  public String toString() {
    // A rect with no id prints as rect:null.
    return tag + ":" + replaceValue("id", null);
  }

  final String getText() {
    return text;
  }

  /**
   * Only the stroke style is consulted: hidden or collapse visibility, or display none, makes the
   * element invisible.
   */
  final boolean isVisible() {
    return !strokeStyle.hasKeyword("visibility", "hidden")
        && !strokeStyle.hasKeyword("visibility", "collapse")
        && !strokeStyle.hasKeyword("display", "none");
  }

  final double getWidth() {
    return y;
  }

  final boolean hasAttribute(String prefix) {
    return attributes.containsKey(prefix);
  }

  /**
   * A node counts as text when its tag is empty and its text is not; an empty tag with no text is
   * treated like an element.
   */
  final boolean isBlankText() {
    return StringUtils2.isEmpty(tag) && !StringUtils2.isEmpty(text);
  }
}
