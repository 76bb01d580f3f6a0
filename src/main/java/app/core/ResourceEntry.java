package app.core;

import java.util.ArrayList;

/**
 * One font to save as a resource and the file names it is saved under. A font added once with
 * an exact name keeps the whole font; otherwise only the glyphs used are saved.
 */
final class ResourceEntry {
    private final FontProgram font;
    private final ArrayList<String> fileNames = new ArrayList<>();
    private boolean exactName;
    private FontResources fontData;

    ResourceEntry(FontProgram font) {
        this.font = font;
    }

    /** Adds a file name; exactName asks for the file to hold the font as it is. */
    final void add(String fileName, boolean exactName) {
        if (!fileNames.contains(fileName)) {
            fileNames.add(fileName);
        }
        this.exactName |= exactName;
        fontData = null;
    }

    final ArrayList<String> getFileNames() {
        return fileNames;
    }

    /** The font data to save, made on first use. */
    final FontResources getFontData() {
        if (fontData == null) {
            fontData = font.createResources(exactName);
        }
        return fontData;
    }
}
