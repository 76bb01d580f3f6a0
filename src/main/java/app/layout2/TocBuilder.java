/*
 * Collects table-of-contents entries while HTML is written. addNavPoint turns qualifying
 * paragraphs into numbered entries and tags the element being written with the entry's id;
 * addSection adds a level-one entry without an id when the output file changes. getNavPoints
 * returns the live list, not a copy.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import java.util.ArrayList;

final class TocBuilder
{
  /**
   * Headings deeper than this are skipped; 0 or less disables addNavPoint.
   */
  private int maxDepth;
  private ArrayList<LabelStyle> navPoints;
  private HtmlWriter document;
  /**
   * Pre-incremented before use, so the first id is navPoint_1.
   */
  private int playOrder;

  TocBuilder(int maxDepth)
  {
    this.maxDepth = maxDepth;
    this.navPoints = new ArrayList();
  }

  /**
   * setDocument must be called first. Only main-text paragraphs count. Boxes are skipped when the
   * level is invalid or above maxDepth, or when the trimmed text is empty.
   */
  final void addNavPoint(StyledBox box, DocumentProperties properties)
  {
    if (this.maxDepth > 0 && box.isInMainText())
    {
      int level = properties.getCellOffset();
      if (!FieldCodeMapper.isValidLevel(level))
      {
        return;
      }

      level = level - 1 + 1;
      if (level > this.maxDepth)
      {
        return;
      }

      String text = StringUtils2.trim(TextExtractor2.extractRangeWithOption(box, true, box, true, true));
      if (text.length() == 0)
      {
        return;
      }

      LabelStyle navPoint = new LabelStyle();
      navPoint.id = "navPoint_" + ++this.playOrder;
      navPoint.level = level;
      navPoint.text = text;
      ListNumberInfo label = ListNumberInfo.of(box);
      // List paragraphs get their label in front, so label 2.1 and text Scope give "2.1 Scope",
      // unless the label is "*".
      if (label.isList())
      {
        String labelText = label.getText();
        if (labelText != null && !"*".equals(labelText))
        {
          navPoint.text = StringUtils2.format("{0} {1}", labelText, navPoint.text);
        }
      }

      // The entry keeps no file name when the writer's current part name is empty.
      if (!StringUtils2.equalsNullSafe(this.document.getCurrentPartName(), ""))
      {
        navPoint.fileName = this.document.getCurrentPartName();
      }

      Lists.addAndGetIndex(this.navPoints, navPoint);
      this.document.getHtmlBuilder().addStyleAttribute("id", navPoint.id);
    }
  }

  final ArrayList<LabelStyle> getNavPoints()
  {
    return this.navPoints;
  }

  final void addSection(String fileName, String text)
  {
    // Repeated calls for the same file add only one entry, because the last entry's file name
    // already matches.
    if (this.navPoints.size() == 0 || !StringUtils2.equalsNullSafe(((LabelStyle)this.navPoints.get(this.navPoints.size() - 1)).fileName, fileName))
    {
      LabelStyle navPoint = new LabelStyle();
      navPoint.level = 1;
      navPoint.text = text;
      navPoint.fileName = fileName;
      Lists.addAndGetIndex(this.navPoints, navPoint);
    }
  }

  final void setDocument(HtmlWriter document)
  {
    this.document = document;
  }
}
