package app.layout;

import app.core.TokenReader;

import java.util.HashMap;

/**
 * Reads the content types part of a package ([Content_Types].xml): the Default entries (the
 * content type of the parts with a file extension) and the Override entries (the content type of
 * one part). read tells the loader whether the package is a spreadsheet at all: it holds a part of
 * a workbook content type (a workbook, template, macro-enabled workbook or template, add-in or
 * binary workbook).
 */
class ContentTypesReader {

    /** The content types of a workbook part. */
    private static final String[] WORKBOOK_TYPES = {
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml",
        "application/vnd.ms-excel.sheet.macroEnabled.main+xml",
        "application/vnd.ms-excel.template.macroEnabled.main+xml",
        "application/vnd.ms-excel.addin.macroEnabled.main+xml",
        "application/vnd.ms-excel.sheet.binary.macroEnabled.main" };

    private final WorkbookReader owner;

    /** Content type by file extension (lower case). */
    private final HashMap<String, String> defaults = new HashMap<String, String>();

    /** Content type by part name (lower case, without the leading '/'). */
    private final HashMap<String, String> overrides = new HashMap<String, String>();

    ContentTypesReader(WorkbookReader owner) {
        this.owner = owner;
    }

    /**
     * Reads the Types element. False when the root is not Types or no part has a workbook
     * content type (when the package relationships already named the workbook part, that part's
     * type decides).
     */
    boolean read(TokenReader r) {
        r.moveToContent();
        if (r.getNodeType() != 1 || !"Types".equals(r.getLocalName())) {
            return false;
        }
        while (r.readChildOf("Types")) {
            String name = r.getLocalName();
            String type = r.getAttribute("ContentType", null);
            if (type == null) {
                continue;
            }
            if ("Default".equals(name)) {
                String extension = r.getAttribute("Extension", null);
                if (extension != null) {
                    this.defaults.put(extension.toLowerCase(), type);
                }
            } else if ("Override".equals(name)) {
                String partName = r.getAttribute("PartName", null);
                if (partName != null) {
                    this.overrides.put(normalize(partName), type);
                }
            }
        }
        if (this.owner != null && this.owner.workbookPath != null) {
            return isWorkbookType(getContentType(this.owner.workbookPath));
        }
        for (String type : this.overrides.values()) {
            if (isWorkbookType(type)) {
                return true;
            }
        }
        for (String type : this.defaults.values()) {
            if (isWorkbookType(type)) {
                return true;
            }
        }
        return false;
    }

    /** The content type of a part: its Override, else the Default of its extension; null when none. */
    private String getContentType(String partName) {
        String part = normalize(partName);
        String type = this.overrides.get(part);
        if (type != null) {
            return type;
        }
        int dot = part.lastIndexOf('.');
        return dot < 0 ? null : this.defaults.get(part.substring(dot + 1));
    }

    /** Part names compare ignoring case and the leading '/'; '\' counts as '/'. */
    private static String normalize(String partName) {
        String part = partName.replace('\\', '/');
        while (part.startsWith("/")) {
            part = part.substring(1);
        }
        return part.toLowerCase();
    }

    private static boolean isWorkbookType(String type) {
        if (type == null) {
            return false;
        }
        for (String workbookType : WORKBOOK_TYPES) {
            if (workbookType.equalsIgnoreCase(type.trim())) {
                return true;
            }
        }
        return false;
    }
}
