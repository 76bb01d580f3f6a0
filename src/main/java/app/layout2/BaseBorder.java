package app.layout2;

import app.core.ByteReader;
import app.layout.Guid;
import java.util.HashMap;
import java.util.Locale;

/**
 * An OLE server known by its ProgId: the class id (CLSID) that the storages of its embedded
 * objects carry, the file extension (with its dot) of the documents it holds (null when the server
 * has no file type of its own), and where such a storage keeps the document: kind 4 in its
 * "Package" stream (the Office Open XML servers), kind 5 in its "EmbeddedOdf" stream (the
 * OpenDocument servers), kind 0 in streams of the server's own.
 */
final class BaseBorder {
    /** The ProgId. */
    final String value;

    /** The class id in the text form Guid prints, without braces. */
    final String classId;

    /** The file extension with its dot, or null. */
    final String extension;

    /** 4: the document is the "Package" stream; 5: the "EmbeddedOdf" stream; 0: other streams. */
    final int kind;

    private static final HashMap<String, BaseBorder> byProgId = new HashMap<>();
    private static final HashMap<String, BaseBorder> byClassId = new HashMap<>();
    private static final BaseBorder PACKAGE;

    private BaseBorder(String progId, String classId, String extension, int kind) {
        this.value = progId;
        this.classId = classId;
        this.extension = extension;
        this.kind = kind;
    }

    private static BaseBorder register(String progId, String classId, String extension) {
        return register(progId, classId, extension, 0);
    }

    private static BaseBorder register(String progId, String classId, String extension, int kind) {
        BaseBorder entry = new BaseBorder(progId, new Guid(classId).toString(), extension, kind);
        byProgId.put(progId.toLowerCase(Locale.ROOT), entry);
        byClassId.putIfAbsent(entry.classId, entry);
        return entry;
    }

    static {
        PACKAGE = register("Package", "0003000C-0000-0000-C000-000000000046", null);
        register("Word.Document.8", "00020906-0000-0000-C000-000000000046", ".doc");
        register("Word.Document.6", "00020900-0000-0000-C000-000000000046", ".doc");
        register("Word.Document.12", "F4754C9B-64F5-4B40-8AF4-679732AC0607", ".docx", 4);
        register("Word.DocumentMacroEnabled.12", "18A06B6B-2F3F-4E2B-A611-52BE631B2D22", ".docm", 4);
        register("Excel.Sheet.8", "00020820-0000-0000-C000-000000000046", ".xls");
        register("Excel.Chart.8", "00020821-0000-0000-C000-000000000046", ".xls");
        register("Excel.Sheet.5", "00020810-0000-0000-C000-000000000046", ".xls");
        register("Excel.Chart.5", "00020811-0000-0000-C000-000000000046", ".xls");
        register("Excel.Sheet.12", "00020830-0000-0000-C000-000000000046", ".xlsx", 4);
        register("Excel.SheetMacroEnabled.12", "00020832-0000-0000-C000-000000000046", ".xlsm", 4);
        register("Excel.SheetBinaryMacroEnabled.12", "00020833-0000-0000-C000-000000000046", ".xlsb", 4);
        register("PowerPoint.Show.8", "64818D10-4F9B-11CF-86EA-00AA00B929E8", ".ppt");
        register("PowerPoint.Slide.8", "64818D11-4F9B-11CF-86EA-00AA00B929E8", ".ppt");
        register("PowerPoint.Show.12", "CF4F55F4-8F87-4D47-80BB-5808164BB3F8", ".pptx", 4);
        register("PowerPoint.ShowMacroEnabled.12", "DC020317-E6E2-4A62-B9FA-B3EFE16626F4", ".pptm", 4);
        register("PowerPoint.Slide.12", "048EB43E-2059-422F-95E0-557DA96038AF", ".sldx", 4);
        register("PowerPoint.SlideMacroEnabled.12", "3C18EAE4-BC25-4134-B7DF-1ECA1337DDDC", ".sldm", 4);
        register("Word.OpenDocumentText.12", "1B261B22-AC6A-4E68-A870-AB5080E8687B", ".odt", 5);
        register("Excel.OpenDocumentSpreadsheet.12", "EABCECDB-CC1C-4A6F-B4E3-7F888A5ADFC8", ".ods", 5);
        register("Equation.3", "0002CE02-0000-0000-C000-000000000046", null);
        register("Paint.Picture", "0003000A-0000-0000-C000-000000000046", ".bmp");
        register("AcroExch.Document", "B801CA65-A1FC-11D0-85AD-444553540000", ".pdf");
        register("Visio.Drawing.11", "00021A14-0000-0000-C000-000000000046", ".vsd");
    }

    /** The OLE packager ("Package"), which wraps a file of any type. */
    static BaseBorder getDefault() {
        return PACKAGE;
    }

    /**
     * The server of a ProgId (compared without case); an unknown ProgId gets an entry of its own
     * with the empty class id and no extension, of kind 5 when it names an OpenDocument server.
     */
    static BaseBorder fromProgId(String progId) {
        BaseBorder entry = progId == null ? null : byProgId.get(progId.trim().toLowerCase(Locale.ROOT));
        if (entry != null) {
            return entry;
        }
        boolean odf = progId != null && progId.toLowerCase(Locale.ROOT).contains("opendocument");
        return new BaseBorder(progId, ByteReader.EMPTY.toString(), null, odf ? 5 : 0);
    }

    /**
     * The class id of a class id text (with or without braces) or of a ProgId, in the text form
     * Guid prints; the empty class id when it is neither.
     */
    static String normalize(String text) {
        if (text == null) {
            return ByteReader.EMPTY.toString();
        }
        try {
            return new Guid(text).toString();
        } catch (IllegalArgumentException notAGuid) {
            return fromProgId(text).classId;
        }
    }

    /** The file extension of the documents of a class id; ".bin" for an unknown class. */
    static String extensionForClassId(Guid classId) {
        BaseBorder entry = classId == null ? null : byClassId.get(classId.toString());
        return entry != null && entry.extension != null ? entry.extension : ".bin";
    }
}
