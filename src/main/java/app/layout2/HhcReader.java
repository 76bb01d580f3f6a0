package app.layout2;

import app.core.TextEncoding;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the table of contents of a CHM file (the .hhc sitemap, an HTML list of
 * <object type="text/sitemap"> entries) for the topic files it names.
 */
final class HhcReader {
    private HhcReader() {
    }

    private static final Pattern SITEMAP_OBJECT = Pattern.compile(
        "<object\\b[^>]*\\btype\\s*=\\s*[\"']?text/sitemap[\"']?[^>]*>(.*?)</object\\s*>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern PARAM = Pattern.compile("<param\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    private static final Pattern ATTRIBUTE = Pattern.compile(
        "\\b(name|value)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

    /**
     * Appends, in document order, the Local value (the topic file) of every sitemap entry that is
     * not in topics yet.
     */
    static void readTopics(byte[] hhcData, ArrayList<String> topics, TextEncoding encoding) {
        String text = encoding.getString(hhcData);
        Matcher object = SITEMAP_OBJECT.matcher(text);
        while (object.find()) {
            Matcher param = PARAM.matcher(object.group(1));
            while (param.find()) {
                String name = null;
                String value = null;
                Matcher attribute = ATTRIBUTE.matcher(param.group());
                while (attribute.find()) {
                    String attributeValue = attribute.group(2) != null ? attribute.group(2)
                        : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                    if ("name".equalsIgnoreCase(attribute.group(1))) {
                        name = attributeValue;
                    } else {
                        value = attributeValue;
                    }
                }
                if ("Local".equalsIgnoreCase(name) && value != null && !value.isEmpty() && !topics.contains(value)) {
                    topics.add(value);
                }
            }
        }
    }
}
