/*
 * Derives three text styles and two metric containers for one render context. The document style
 * is built from the section's cursor settings, or an empty set when there is no section. Pattern
 * 1000, a right border labelled with a font name from the column source and a frame from palette
 * colour 0 are added to it. Body and heading styles are copies of it, and only the body style is
 * changed afterwards, by enlarging its pattern.
 */
package app.layout2;

import app.core.StringUtils3;

final class DocumentStyles {
   private StyleProperties docStyle;
   private StyleProperties bodyStyle;
   private StyleProperties headingStyle;
   private PropertyContainer primaryMetrics;
   private PropertyContainer secondaryMetrics;

   DocumentStyles(RenderContext context) {
      SectionState2 section = context.getOwner().getLayout2();
      docStyle = createDocStyle(section, context);
      bodyStyle = copyStyle(docStyle);
      headingStyle = copyStyle(docStyle);
      // Without property 17 and with pattern 1000 the body pattern becomes 1800; otherwise it is
      // the document pattern times 1.2 truncated to int, so 1000 with property 17 set gives 1200
      // and 1500 gives 1800.
      if (!docStyle.hasProperty(17) && docStyle.getPattern().getValue() == 1000) {
         bodyStyle.setPattern(new IntValue(1800));
      } else {
         int scaled = (int)((double)docStyle.getPattern().getValue() * 1.2D);
         bodyStyle.setPattern(new IntValue(scaled));
      }

      primaryMetrics = new PropertyContainer();
      secondaryMetrics = new PropertyContainer();
      // Only the secondary container gets order 1; the primary keeps its default order.
      secondaryMetrics.setOrder(1);
   }

   private static LayoutBox3 buildTheme(RenderContext context) {
      Color3 color = context.getLayout().getPalette().getColor(0);
      return new WrapperNode(color);
   }

   /**
    * Copies every property of the source and marks the copy visible when the source does not set
    * property 1.
    */
   private static StyleProperties copyStyle(StyleProperties source) {
      StyleProperties copy = new StyleProperties();
      copy.addAll(source);
      if (!source.hasProperty(1)) {
         copy.setVisible(true);
      }

      return copy;
   }

   private static StyleProperties createDocStyle(SectionState2 section, RenderContext context) {
      StyleProperties style = new StyleProperties();
      style.setPattern(new IntValue(1000));
      style.setRightBorder(new CloneableState());
      // When the column source yields an empty name for this key, the label falls back to a fixed
      // font name.
      style.getRightBorder().setLabel(context.getSourceHandle().getColumnSource().getName(131073));
      if (!StringUtils3.isNotEmpty(style.getRightBorder().getLabel())) {
         style.getRightBorder().setLabel("Calibri");
      }

      style.setFrameSpec(buildTheme(context));
      StyleProperties result;
      if (section != null) {
         result = section.getCursorSettings();
      } else {
         result = new StyleProperties();
      }

      // The defaults built above are added onto the section settings or the empty set, and the
      // combined set is returned.
      result.addAll(style);
      return result;
   }

   final PropertyContainer getSecondaryMetrics() {
      return secondaryMetrics;
   }

   final PropertyContainer getPrimaryMetrics() {
      return primaryMetrics;
   }

   final StyleProperties getBodyStyle() {
      return bodyStyle;
   }

   final StyleProperties getHeadingStyle() {
      return headingStyle;
   }

   final StyleProperties getDocStyle() {
      return docStyle;
   }
}
