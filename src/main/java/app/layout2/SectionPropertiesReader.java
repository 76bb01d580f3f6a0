package app.layout2;

import app.core.TokenReader;

/**
 * Reads the style:section-properties of an ODF section style. Its style:columns child becomes the
 * style's column layout (a fresh one when the style has none yet), which writeSection later gives
 * the section. The other children (background image, notes configuration) have no section
 * property here and are skipped.
 */
final class SectionPropertiesReader
{
    static void convertSectionProperties(OdtImportContext context, LayoutItem section)
    {
        ColumnInfo layout = section.getLayout() != null ? section.getLayout() : new ColumnInfo();
        TokenReader reader = context.getCurrentElement();
        while (reader.nextChild("section-properties"))
        {
            if ("columns".equals(reader.getLocalName()))
            {
                PageLayoutReader.readColumns(context, layout);
            }
            else
            {
                reader.skip();
            }
        }
        section.setLayout(layout);
    }
}
