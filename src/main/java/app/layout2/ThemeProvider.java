/*
 * Supplies one default theme shared by every instance, read lazily from a bundled XML resource.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Buffer2;
import app.core.FontLoader;
import app.core.OpcPart;
import app.core.StreamUtil;

final class ThemeProvider
implements ThemeSupplier {
    private static Theme cachedTheme;
    private static Object lock = new Object();

    private static OpcPart createThemeDocument() {
        OpcPart part = new OpcPart("document.xml", "test");
        part.setRelationships(new Buffer2());
        // The placeholder part carries a minimal document as its relationships stream, rewound so
        // that reading begins at its start.
        StreamUtil.writeStringTo("<document />", part.getRelationships());
        part.getRelationships().seek(0L);
        return part;
    }

    private static Theme loadTheme() {
        ByteSink2 themeStream = FontLoader.loadStreamFor("Aspose.Words.Resources.theme1.xml", Document.class);
        try {
            // Rewound before parsing so that the reader starts at the first byte.
            themeStream.seek(0L);
            SourceNode source = new SourceNode(themeStream, new NumberingState());
            AbstractBodyBuilder input = ServiceLocator.createThemeInput(ThemeProvider.createThemeDocument());
            input.pushContext(source);
            Theme theme = ThemeReader.readThemeOnly(input);
            return theme;
        }
        finally {
            // The stream is closed even when reading the theme throws.
            if (themeStream != null) {
                themeStream.close();
            }
        }
    }

    @Override
    public final Theme getTheme() {
        // The outer check skips locking once the theme is loaded; the inner check, under the lock,
        // keeps a second thread from loading it again.
        if (ThemeProvider.cachedTheme == null) {
            Object object = lock;
            synchronized (object) {
                if (ThemeProvider.cachedTheme == null) {
                    ThemeProvider.cachedTheme = ThemeProvider.loadTheme();
                }
            }
        }
        return cachedTheme;
    }
}
