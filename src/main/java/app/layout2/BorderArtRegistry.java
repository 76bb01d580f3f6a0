/*
 * Lazily builds a shared table of border-art tile sets from embedded resources and serves them by
 * numeric art id. The first getBorderArt call triggers getDefinitions, which parses a definitions
 * XML resource under a lock. Each entry's eight corner and edge images are loaded through
 * loadArtBytes into a TileBuffer, which is keyed by its getWidth value. Incoming ids are
 * normalised with mapBack before lookup, and mapForward reverses part of that mapping.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.ByteSink2;
import app.core.FontLoader;
import app.core.ImageFormats;
import app.core.IntKeyDictionary;
import app.core.PageBox;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.TokenReader;

final class BorderArtRegistry {
    /**
     * volatile so that the double-checked initialisation in getDefinitions publishes the fully
     * built dictionary to other threads.
     */
    private static volatile IntKeyDictionary<TileBuffer> definitions;
    private static Object lock = new Object();

    /**
     * Reads a named image resource and rewrites it through writeTiffWithInfo with a 1×1 page box
     * at 96 resolution. Any exception yields an empty array, so one failing image leaves an empty
     * tile instead of aborting the whole load.
     */
    private static byte[] loadArtBytes(String fileName) {
        try {
            ByteSink2 stream = FontLoader.loadStreamFor(
                    StringUtils2.format("Aspose.Words.Resources.PageBorderArt.{0}", fileName),
                    Document.class);
            try {
                PageBox pageBox = PageBox.ofSizeAtResolution(1, 1, 96.0);
                return ImageFormats.writeTiffWithInfo(
                        StreamUtil.readAll(stream), pageBox);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static IntKeyDictionary<TileBuffer> getDefinitions() {
        // The unsynchronised read avoids locking once loading is done, and the second check inside
        // the lock stops two threads from both loading.
        if (definitions == null) {
            synchronized (lock) {
                if (definitions == null) {
                    definitions = loadDefinitions();
                }
            }
        }
        return definitions;
    }

    private static IntKeyDictionary<TileBuffer> loadDefinitions() {
        IntKeyDictionary<TileBuffer> definitions = new IntKeyDictionary<TileBuffer>();
        ByteSink2 stream = FontLoader
                .loadStreamFor(
                        "Aspose.Words.Resources.PageBorderArt.Definitions.xml",
                        Document.class);
        // Errors here are not caught, unlike image loading. They propagate out of getDefinitions
        // and leave the field null, so a later call attempts the load again.
        try {
            TokenReader reader = new TokenReader(stream);
            while (reader.readChildOf("BorderArtDefinitions")) {
                // Missing numeric attributes default to -1 for id and to 0 for contraction and
                // both expansions.
                TileBuffer def = new TileBuffer(
                        Base64Codec3.parseInt(reader.getAttribute("id", "-1")),
                        Base64Codec3.parseInt(reader.getAttribute("contraction", "0")),
                        Base64Codec3.parseInt(reader.getAttribute("hexpansion", "0")),
                        Base64Codec3.parseInt(reader.getAttribute("vexpansion", "0")));
                String artName;
                artName = reader.getAttribute("tl", "");
                // First index 3 takes the three top tiles and 0 the three bottom ones, with second
                // index 0, 1, 2 from left to right; the left and right sides use first indexes 1
                // and 2 at second index 1.
                def.setTile(3, 0, loadArtBytes(artName));
                artName = reader.getAttribute("t", "");
                def.setTile(3, 1, loadArtBytes(artName));
                artName = reader.getAttribute("tr", "");
                def.setTile(3, 2, loadArtBytes(artName));
                artName = reader.getAttribute("l", "");
                def.setTile(1, 1, loadArtBytes(artName));
                artName = reader.getAttribute("r", "");
                def.setTile(2, 1, loadArtBytes(artName));
                artName = reader.getAttribute("bl", "");
                def.setTile(0, 0, loadArtBytes(artName));
                artName = reader.getAttribute("b", "");
                def.setTile(0, 1, loadArtBytes(artName));
                artName = reader.getAttribute("br", "");
                def.setTile(0, 2, loadArtBytes(artName));
                // Entries are keyed by getWidth(), which is the value getBorderArt matches against
                // the mapped art id.
                definitions.add(def.getWidth(), def);
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return definitions;
    }

    /**
     * Ids 208 through 213 become 229 through 234; every other id passes through unchanged.
     */
    static int mapForward(int art1) {
        switch (art1) {
            case 208:
                return 229;
            case 209:
                return 230;
            case 210:
                return 231;
            case 211:
                return 232;
            case 212:
                return 233;
            case 213:
                return 234;
            default:
                return art1;
        }
    }

    /**
     * Reverses mapForward for 229 through 234 and also sends 228 to 121. Other ids are unchanged,
     * so mapBack(230) is 209 and mapBack(50) is 50.
     */
    static int mapBack(int art2) {
        switch (art2) {
            case 228:
                return 121;
            case 229:
                return 208;
            case 230:
                return 209;
            case 231:
                return 210;
            case 232:
                return 211;
            case 233:
                return 212;
            case 234:
                return 213;
            default:
                return art2;
        }
    }

    /**
     * Any failure, including an id with no entry after mapping or a definitions load error,
     * surfaces as a RuntimeException wrapping the cause.
     */
    static TileBuffer getBorderArt(int art) {
        try {
            TileBuffer def = getDefinitions().get(mapBack(art));
            if (def != null) {
                return def;
            }
            throw new IllegalStateException("Unknown border art.");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
