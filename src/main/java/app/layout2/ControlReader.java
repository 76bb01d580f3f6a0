package app.layout2;

import app.core.Buffer2;
import app.core.ByteReader;
import app.core.DataReader;
import app.core.StorageDirectory;

/**
 * Reads the HTML form control (Forms.HTML) that an embedded OLE object's storage holds. The
 * control's class id leads its "\u0003OCXDATA" stream; an option button (5512d118) is read as a
 * CheckedInputScanner, so whether it is checked is known, every other control as a plain
 * OleObjectHandler.
 */
final class ControlReader {
    private static final String OPTION_CLSID = "5512d118-5cc6-11cf-8d67-00aa00bdce1d";

    private ControlReader() {
    }

    /**
     * The control of the storage, read with its HTML text. Throws when the storage has no
     * OCXDATA stream, as OleObjectHandler.readContents does.
     */
    static OleObjectHandler read(StorageDirectory storage) {
        Buffer2 ocxData = storage.getRequiredStream("\u0003OCXDATA");
        String classId = new ByteReader(new DataReader(ocxData).readBytes(16)).toString();
        OleObjectHandler control = OPTION_CLSID.equals(classId) ? new CheckedInputScanner("") : new OleObjectHandler("");
        // openStream rewinds the stream, so readContents reads it again from its start.
        control.readContents(storage);
        return control;
    }
}
