/*
 * Writes and reads the document variables block. It is a 0xFFFF marker, a count and a constant
 * short, then each name followed by an int, then each value in name order. The name "Sign" stands
 * for the key store's project bytes, written as a short count of two-byte units and the raw bytes
 * instead of a string. Writing sorts the names first, and readVariables hands back the project
 * bytes instead of storing them as a variable.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

final class DocumentVariables {
    DocumentVariables() {
    }

    /**
     * Returns the number of bytes written, measured from the stream position; with no variables
     * and no project bytes it writes nothing and returns 0.
     */
    static int writeVariables(Document doc, PrimitiveWriter writer) {
        int startPos = (int) writer.getStream().getPosition();
        String[] variableNames = getVariableNames(doc);
        if (variableNames.length == 0) {
            return 0;
        }
        // A short of -1 is the 0xFFFF marker that readVariables checks before anything else.
        writer.writeShort((short) -1);
        writer.writeLittleEndianShort((short) variableNames.length);
        writer.writeLittleEndianShort((short) 4);
        for (String key : variableNames) {
            StringWriter.writeString(key, Integer.MAX_VALUE, writer, true, false);
            writer.writeLittleEndianInt(0);
        }
        for (String key2 : variableNames) {
            if (!"Sign".equals(key2)) {
                StringWriter.writeString(doc.getVariables().getValue(key2), Integer.MAX_VALUE, writer, true, false);
            } else {
                byte[] signBuf = doc.getKeyStore() != null ? doc.getKeyStore().getProjectBytes() : null;
                if (signBuf != null) {
                    // The length is written in two-byte units, so 10 project bytes write 5, and
                    // the reader multiplies by 2 again.
                    writer.writeShort((short) (signBuf.length / 2));
                    writer.writeBytes(signBuf);
                }
            }
        }
        return (int) writer.getStream().getPosition() - startPos;
    }

    /**
     * Returns null without reading when the stored block length is zero. Otherwise it seeks to the
     * block offset and returns the "Sign" bytes, or null if no such entry exists; a wrong marker
     * throws IllegalStateException.
     */
    static byte[] readVariables(FileInformationBlock fib, DataReader reader, Document doc) {
        if (fib.wordSpecialInfo.variablesEntry.second == 0) {
            return null;
        }
        reader.getStream().setPosition(fib.wordSpecialInfo.variablesEntry.first);
        if ((reader.readShort() & 65535) == 65535) {
            short num = reader.readLittleEndianShort();
            // The third header short, which writeVariables sets to 4, is read and ignored.
            reader.readLittleEndianShort();
            String[] variableNames = new String[num];
            int i = 0;
            while (i < num) {
                variableNames[i] = CommentReader.readString(reader, true, false);
                // The int after each name, written as 0, is read and discarded.
                reader.readLittleEndianInt();
                i++;
            }
            byte[] projectBytes = null;
            for (int j = 0; j < num; j++) {
                if (!"Sign".equals(variableNames[j])) {
                    doc.getVariables().putValue(variableNames[j], CommentReader.readString(reader, true, false));
                } else {
                    projectBytes = reader.readBytes((reader.readShort() & 65535) * 2);
                }
            }
            return projectBytes;
        }
        throw new IllegalStateException("Wrong signature of the document variables storage.");
    }

    /**
     * The array gets one slot per variable plus one more for "Sign" when project bytes exist; the
     * iterator fills the first slots and "Sign" takes the last before sorting with
     * SymbolComparator moves it into order.
     */
    private static String[] getVariableNames(Document doc) {
        int totalVars = doc.getVariables().getCount();
        boolean needAddProjectBytes = doc.getKeyStore() != null && doc.getKeyStore().getProjectBytes() != null;
        if (needAddProjectBytes) {
            totalVars++;
        }
        int i = 0;
        String[] variables = new String[totalVars];
        Iterator<Map.Entry<String, String>> it = doc.getVariables().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            variables[i] = entry.getKey();
            i++;
        }
        if (needAddProjectBytes) {
            variables[totalVars - 1] = "Sign";
        }
        Arrays.sort(variables, SymbolComparator.INSTANCE);
        return variables;
    }
}
