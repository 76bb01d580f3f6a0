/*
 * A node visitor that hands every property source it meets to the abstract addReference and
 * returns 0 from each callback. For a document or node list it also walks the style collection and
 * the list collection. Leaf callbacks pass the visited node's own run or style properties.
 */
package app.layout2;

abstract class ReferenceVisitor extends NodeVisitor9 {

  protected abstract void addReference(RunSource base);

  /**
   * The collection's run properties come first, then each style's run properties. Table
   * styles (type 3) also contribute their overrides.
   */
  private void collectStyleRefs(StyleCollection collection) {
    addReference(collection.getRunProps());
    for (ElementNode node : collection) {
      addReference(node.getRunProps());
      if (node.getStyleType() != 3) {
        continue;
      }
      // A style of type 3 is cast to TableStyleNode; another class with that type would fail here.
      collectTabRefs((TableStyleNode) node);
    }
  }

  private void collectTabRefs(TableStyleNode table) {
    for (StyleSet2 item : table.getStyleOverrides().values()) {
      addReference(item.getStyleProps());
    }
  }

  private void collectPartRefs(DocumentNode2 part) {
    collectStyleRefs(part.getAttachments());
    // Style references are reported before list references.
    collectParagraphRefs(part.getNodeMap());
  }

  /**
   * First reports tab stops of every effective child of each format. Then it reports list-level
   * tab stops, but only for items whose numbering-override flag is set.
   */
  private void collectParagraphRefs(ListCollection collection) {
    for (int i = 0; i < collection.getFormatCount(); ++i) {
      for (ParagraphFormat format : collection.getFormatAt(i).getEffectiveChildren()) {
        addReference(format.getTabStops());
      }
    }
    for (Element element : collection) {
      for (ListFormat2 item : element.getItemSet()) {
        if (item.hasNumberingOverride) {
          addReference(item.getListLevel().getTabStops());
        }
      }
    }
  }

  @Override
  public int visitFlaggedShapeBefore(FlaggedShape shape) {
    addReference(shape.getRunProps());
    return 0;
  }

  @Override
  public int visitFootnoteAfter(Footnote footnote) {
    addReference(footnote.getProperties());
    return 0;
  }

  @Override
  public int visitShape(Shape shape) {
    addReference(shape.getRunPr());
    return 0;
  }

  @Override
  public int visitTextRun(TextRun2 run) {
    addReference(run.getRunPr());
    return 0;
  }

  @Override
  public int visitChartPartAfter(ChartPart part) {
    addReference(part.getRunSource());
    return 0;
  }

  @Override
  public int visitGroupNode(GroupNode2 group) {
    addReference(group.getRunProps());
    return 0;
  }

  @Override
  public int visitElementNode(ElementNode2 node) {
    addReference(node.getRunProps());
    return 0;
  }

  @Override
  public int visitGroupShapeAfter(GroupShape group) {
    addReference(group.getRunSource());
    return 0;
  }

  @Override
  public int visitFormTextField(FormTextField field) {
    addReference(field.getRunProps());
    return 0;
  }

  @Override
  public int visitDocumentBefore(Document t) {
    // Document is passed on as a DocumentNode2, the same part walk used for node lists.
    collectPartRefs(t);
    return 0;
  }

  @Override
  public int visitStyledBoxAfter(StyledBox box) {
    addReference(box.getStyleProps());
    return 0;
  }

  @Override
  public int visitCommentAfter(Comment sl) {
    addReference(sl.getRunPr());
    return 0;
  }

  @Override
  public int visitNodeListBefore(NodeList2 list) {
    collectPartRefs(list);
    return 0;
  }
}
