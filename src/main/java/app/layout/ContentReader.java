package app.layout;


class ContentReader {
    TableStyle tableStyle;
    Dimensions paragraphStyle;

    static ContentReader parse(TokenReader in) {
        ContentReader result = new ContentReader();
        result.readFields(in);
        return result;
    }

    /**
     * Reads records until one of type 0. A repeated type 1 or 2 record overwrites the earlier
     * value. Unknown types are skipped by their tag.
     */
    private void readFields(TokenReader in) {
        in.begin();
        while (true) {
            RecordHeader2 rec = in.nextHeader();
            switch (rec.id) {
                case 1:
                    this.tableStyle = TableStyle.parse(in);
                    break;
                case 2:
                    this.paragraphStyle = Dimensions.read(in);
                    break;
                case 0:
                    return;
                default:
                    in.skip(rec.length);
                    break;
            }
        }
    }
}
