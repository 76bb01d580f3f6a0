package app.layout2;

/**
 * MS Forms list box control (Forms.ListBox.1, control type 14): display style 2 (list box), type
 * code 24, a fixed 72 by 72 default size.
 */
final class DocumentTypeDescriptor extends FormsControl
{
    private RawSize resolution = RawSize.fromDoubles(72.0,72.0);

    DocumentTypeDescriptor(String value) {
        super(value);
        this.setDisplayStyle(2);
        this.setDefaultSize(resolution);
    }




    @Override
    protected final String getClassId() {
        return "8bd21d20-ec42-11ce-9e0d-00aa006002f3";
    }

    @Override
    public final int getControlType() {
        return 14;
    }


    @Override
    final int getTypeCode() {
        return 24;
    }
}
