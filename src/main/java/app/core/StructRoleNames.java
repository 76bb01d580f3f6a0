/*
 * Supplies PDF structure-tree role names: role-map aliases from custom types to standard ones, and
 * the roles used for headings, table cells and figures.
 */
package app.core;

final class StructRoleNames
{
    public static void registerRoleAliases(PdfWriter pdfWriter)
    {
        // standard structure types: aliases to the closest standard roles
        pdfWriter.writeEntry("/Footnote", "/Note");
        pdfWriter.writeEntry("/Endnote", "/Note");
        pdfWriter.writeEntry("/Annotation", "/Sect");
        pdfWriter.writeEntry("/Textbox", "/Sect");
    }

    public static String headingRole(int headingLevel)
    {
        // For example, heading level 2 gives "/H2".
        return StringUtils2.format("{0}{1}", "/H", headingLevel);
    }

    public static String cellRole(TableCellNode cell)
    {
        return (cell.isHeaderRow() || cell.isHeaderColumn()) ? "/TH" : "/TD";
    }

    public static String figureRole(NamedRef equation)
    {
        // Only an index of exactly 1 marks a formula; any other index, including 0, gives a
        // figure.
        return equation.getIndex() != 1 ? "/Figure" : "/Formula";
    }
}
