/*
 * Builds Android Typeface objects for font programs and keeps them in a map keyed by file name, so
 * each font is loaded once per cache. A .ttc font has its tables copied into a buffer and written
 * to a temp file. Other fonts load straight from their file when they are file-backed, or from a
 * temp file written from their in-memory bytes. clear empties the map and drops it.
 */
package app.core;

import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

final class TypefaceCache {
    private HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    private Typeface loadTypeface(FontProgram pdfFont) throws IOException {
        String key = pdfFont.getFileName();
        // A .ttc file can hold several fonts, so getPsName is appended to keep their entries
        // apart.
        if (key.endsWith(".ttc")) {
            key = pdfFont.getFileName() + pdfFont.getPsName();
            if (!cache.containsKey(key)) {
                loadFromFile(pdfFont, key);
            }
        } else {
            if (!cache.containsKey(key)) {
                loadFromStream(pdfFont, key);
            }
        }
        // Returns null when the font data is neither a FileFontSource nor ByteContent, since
        // nothing gets cached in that case.
        return cache.get(key);
    }

    private String loadFromFile(FontProgram pdfFont, String key) throws IOException {
        TrueTypeSubsetter subsetter = new TrueTypeSubsetter();
        ByteSink2 buffer = new Buffer2();
        subsetter.copyAllTables(pdfFont, buffer);
        // Rewinds the buffer so the copied tables are read back from their beginning, not from
        // where writing stopped.
        buffer.setPosition(0L);

        byte[] data = StreamCopier.readAll(buffer);
        File tempFile = writeTempFile(data, key);

        Typeface typeface = Typeface.createFromFile(tempFile);
        cache.put(key, typeface);
        return key;
    }

    private static File writeTempFile(byte[] data, String key) throws IOException {
        // The final name comes from the key's last path segment. Data goes to ".0" first and is
        // then renamed, and if the final file already exists it is reused unwritten.
        File baseFile = new File(PathUtils.getTempDir(), new File(key).getName() + ".tmp");
        File tempFile = new File(baseFile.getAbsolutePath() + ".0");
        if (!baseFile.exists()) {
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
            tempFile.renameTo(baseFile);
        }
        return baseFile;
    }

    private String loadFromStream(FontProgram pdfFont, String key) throws IOException {
        Measurable stream = pdfFont.getData();
        if (stream instanceof FileFontSource) {
            // Here the key is the font's file name, and it is used directly as the path.
            cache.put(key, Typeface.createFromFile(key));
        } else if (stream instanceof ByteContent) {
            loadFromBlob((ByteContent) stream, key);
        }
        return key;
    }

    private void loadFromBlob(ByteContent stream, String key) throws IOException {
        Typeface typeface = Typeface.createFromFile(writeTempFile(stream.getData(), key));
        cache.put(key, typeface);
    }

    public final void clear() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    /**
     * Entry point: resolves the layout's font and returns its cached or newly loaded Typeface.
     */
    final Typeface load(FontLayout layout) throws IOException {
        return loadTypeface(layout.getFont());
    }

}
