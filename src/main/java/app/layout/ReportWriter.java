/*
 * Writes one sheet's page-level records to the output inherited from BaseWriter, reading the sheet
 * and texts from a Session. write starts with record 129 and ends with record 130. In between come
 * document properties and print options framed by records 139 before and 142 and 140 after. Page
 * setup and window info come next, then the header/footer list followed by record 480, then the
 * optional text records.
 */
package app.layout;

class ReportWriter extends BaseWriter {
    private Session owner;

    ReportWriter(PartContext c, Session session) {
        Object part = c.part;
        owner = session;
    }

    private void writeInfo(HeaderFooterInfo info) {
        SprmList list = new SprmList();
        list.load(info);
        list.writeTo(output);
        new BaseRecord(480).write(output);
    }

    private void writeHeader(Sheet sheet) {
        HeaderFooterInfo info = sheet.getPageSetup();
        new PageSetupRecord(sheet.getPageSetup()).writeTo(output);
        new WindowInfoRecord(sheet.getPageSetup()).writeTo(output);
        writeInfo(info);
    }

    private void writeFooter() {
        new BaseRecord(139).write(output);
        PrintOptions options = new PrintOptions();
        options.load(owner.sheet);
        options.writeTo(output);
        new BaseRecord(142).write(output);
        new BaseRecord(140).write(output);
    }

    @Override
    void write() {
        Sheet sheet = owner.sheet;

        new BaseRecord(129).write(output);
        DocumentProperties props = new DocumentProperties();
        props.load(sheet);
        props.writeTo(output);
        writeFooter();
        writeHeader(sheet);

        // Print titles and the four strings below are each written only when non-null, in this
        // fixed order: settings title, header text, footer text, title text.
        if (sheet.getPrintTitles() != null) {
            new StringBuilderValue(sheet.getPrintTitles()).writeTo(output);
        }

        String s = owner.settings.title;

        if (s != null) {
            new Utf16Text(s).writeTo(output);
        }

        s = owner.headerText;

        if (s != null) {
            new TextRecord(s).writeTo(output);
        }

        s = owner.footerText;

        if (s != null) {
            new NameRecord(s).writeTo(output);
        }

        s = owner.titleText;

        if (s != null) {
            new StringRecord7(s).writeTo(output);
        }

        new BaseRecord(130).write(output);
    }
}
