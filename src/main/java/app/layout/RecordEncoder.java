/*
 * Serialises a text document into the data array with sid set to 637. The layout is a leading 1
 * byte, the text via ByteWriter, a 4-byte run count, then one 4-byte entry per run holding a
 * 2-byte start position and a 2-byte workbook font position.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;

class RecordEncoder extends BaseRecord {
    RecordEncoder() {
        this.sid = 637;
    }

    /**
     * A linear scan that returns the position in the workbook font list whose index equals
     * formatId, or -1 when none does.
     */
    private int indexOfEntry(int formatId, Workbook2 workbook) {
        for (int i = 0; i < workbook.getFonts().getCount(); i++) {
            if (formatId == workbook.getFonts().get(i).getIndex()) {
                return i;
            }
        }
        return -1;
    }

    void encode(Document5 document5, Context2 context) {
        ArrayList tokens = document5.isRich() ? document5.getRuns(false, true) : null;
        // without a token list a single entry taken from the document is written
        int size;
        if (tokens != null) {
            size = tokens.size();
        } else {
            size = 1;
        }
        if (document5.getText() != null) {
            this.data = new byte[document5.getText().length() * 2 + 5 + 4 + size * 4];
        }
        this.data[0] = (byte) 1;
        int i = ByteWriter.writeString(this.data, 1, document5.getText());
        System.arraycopy(ByteEncoder.toBytes(size), 0, this.data, i, 4);
        i += 4;
        // each entry: a 2-byte key followed by a 2-byte index into the workbook entries
        if (size == 1) {
            int entryId = document5.getStyleIndex();
            System.arraycopy(ByteEncoder.toBytes(0), 0, this.data, i, 2);
            System.arraycopy(ByteEncoder.toBytes(indexOfEntry(entryId, context.getWorkbook())), 0, this.data, i + 2, 2);
        } else if (tokens != null) {
            for (int j = 0; j < size; j++) {
                RunSpan token2 = (RunSpan) tokens.get(j);
                int key = token2.getStart();
                // A run without a style reference falls back to the document's base run.
                int indexOfEntry = indexOfEntry((token2.getStyleRef() != null ? token2.getRun() : document5.getBaseRun()).getIndex(), context.getWorkbook());
                System.arraycopy(ByteEncoder.toBytes(key), 0, this.data, i, 2);
                i += 2;
                System.arraycopy(ByteEncoder.toBytes(indexOfEntry), 0, this.data, i, 2);
                i += 2;
            }
        }
    }
}
