package app.layout;


/**
 * A geometry record of the binary (protobuf) object format: field 1 the position, field 2 the
 * size (Dimensions); a field not present stays null.
 */
class ContentReader {
    /** The position (field 1): x and y. */
    Position tableStyle;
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
                    this.tableStyle = Position.read(in);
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

    /** A position record: x (field 1) and y (field 2), each 0.0 when absent. */
    static final class Position {
        double x;
        double y;

        /** Reads a position message up to its end (id 0); unknown ids are skipped by their wire type. */
        static Position read(TokenReader in) {
            Position result = new Position();
            in.begin();
            RecordHeader2 hr;
            while ((hr = in.nextHeader()).id != 0) {
                switch (hr.id) {
                    case 1:
                        result.x = in.readDouble();
                        break;
                    case 2:
                        result.y = in.readDouble();
                        break;
                    default:
                        in.skip(hr.length);
                        break;
                }
            }
            return result;
        }
    }
}
