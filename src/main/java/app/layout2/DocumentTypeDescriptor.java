package app.layout2;

/**
 * Named object type of kind 2 with a fixed 72 by 72 dimension, record type 14 and record size 24.
 */
final class DocumentTypeDescriptor extends NamedObjectType
{
    private RawSize resolution = RawSize.fromDoubles(72.0,72.0);

    DocumentTypeDescriptor(String value) {
        super(value);
        this.setKind(2);
        this.setDimension(resolution);
    }




    @Override
    protected final String getClassId() {
        return "8bd21d20-ec42-11ce-9e0d-00aa006002f3";
    }

    @Override
    public final int getRecordType() {
        return 14;
    }


    @Override
    final int getRecordSize() {
        return 24;
    }
}
