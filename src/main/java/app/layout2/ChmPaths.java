package app.layout2;

import java.util.ArrayList;

/**
 * Paths of the files inside a compiled HTML help (CHM) archive. The archive names its files with
 * absolute paths such as "/html/topic.htm"; links in a topic are relative to the topic's folder.
 */
final class ChmPaths {

    private ChmPaths() {
    }

    /**
     * A link target with the Windows separator '\' turned into the archive's '/'.
     */
    static String normalize(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    /**
     * The archive path of name as seen from the topic file topic: a name starting with '/' is
     * already absolute, any other name is taken relative to the folder that holds topic. "." and
     * ".." segments are folded, so "/a/b/t.htm" and "../img/p.gif" give "/a/img/p.gif".
     */
    static String resolve(String topic, String name) {
        String path = normalize(name);
        if (!path.startsWith("/")) {
            String base = topic == null ? "/" : normalize(topic);
            int slash = base.lastIndexOf('/');
            path = (slash < 0 ? "/" : base.substring(0, slash + 1)) + path;
        }
        ArrayList<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
                continue;
            }
            segments.add(segment);
        }
        StringBuilder result = new StringBuilder();
        for (String segment : segments) {
            result.append('/').append(segment);
        }
        return result.length() == 0 ? "/" : result.toString();
    }
}
