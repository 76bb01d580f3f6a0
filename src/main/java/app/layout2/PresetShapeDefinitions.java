/*
 * Maps a preset shape name to its full definition line, read once from a bundled XML resource into
 * a shared map. The first mapName call triggers the load under a lock; later calls read the
 * volatile cache without locking.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.FontLoader;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.util.HashMap;
import java.util.Map;

final class PresetShapeDefinitions implements StringMapper2 {

    private static volatile HashMap<String, String> cache;
    private static Object lock = new Object();

    /**
     * Takes the text between the first '<' and the first '>'; a line starting with '<abc>' gives
     * 'abc'.
     */
    private static String extractName(String line) {
        int lePosition = SequenceConstants.FIVE;
        int startPos = StringUtils2.indexOfMode(line, "<", lePosition) + 1;
        int endPos = StringUtils2.indexOfMode(line, ">", lePosition);
        return line.substring(startPos, endPos);
    }

    private static Map<String, String> getDefinitions() {
        if (cache == null) {
            synchronized (PresetShapeDefinitions.lock) {
                if (cache == null) {
                    cache = loadDefinitions();
                }
            }
        }
        return cache;
    }

    /**
     * Skips two header lines, then keys each line by extractName until the end of the stream or
     * the closing-tag line, which is not stored. Both readers are closed even when reading fails.
     */
    private static HashMap<String, String> loadDefinitions() {
        HashMap<String, String> map;
        String resourcePath = "Aspose.Words.Resources.PresetShapeDefinitions.xml";
        int lineCloseTagChar = SequenceConstants.FIVE;
        ByteSink2 stream = FontLoader.loadStreamFor(resourcePath, Document.class);

        try {
            LineStreamReader lineProducer = new LineStreamReader(stream);
            try {
                int initialCapacity = 190;
                map = new HashMap<String, String>(initialCapacity);
                skipHeader(lineProducer);
                while (true) {
                    String line = lineProducer.readLine();
                    if (line == null)
                        break;
                    if (StringUtils2.contains(line, "</presetShapeDefinitons>", lineCloseTagChar))
                        break;
                    String name = extractName(line);
                    MapUtil.add(map, name, line);
                }
            } finally {
                lineProducer.close();
            }
        } finally {
            if (stream != null)
                stream.close();
        }
        return map;
    }

    private static void skipHeader(LineStreamReader lineProducer) {
        lineProducer.readLine();
        lineProducer.readLine();
    }

    /**
     * Returns the whole definition line, or null for an unknown name; any failure, including a
     * failed first load, is rethrown as a RuntimeException.
     */
    @Override
    public final String mapName(String key) {
        try {
            return MapUtils.mapGetOrNull(getDefinitions(), key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
