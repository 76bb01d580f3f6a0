package app.layout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the @font-face rules of an SVG document's style text into its font registry: each rule's
 * font-family becomes a known font, with the bytes of its first src url() that can be read (data:
 * URIs and files, relative ones against the document's base address) as the loaded font; a family
 * whose source cannot be read stays known but not loaded (null), as the registry's defaults start.
 */
final class FontFaceParser {

    private static final Pattern FONT_FACE = Pattern.compile("@font-face\\s*\\{([^}]*)\\}", Pattern.CASE_INSENSITIVE);

    private static final Pattern FAMILY = Pattern.compile("font-family\\s*:\\s*([^;]+)", Pattern.CASE_INSENSITIVE);

    private static final Pattern URL = Pattern.compile("url\\(\\s*(['\"]?)(.*?)\\1\\s*\\)", Pattern.CASE_INSENSITIVE);

    private FontFaceParser() {
    }

    static void parse(String css, String baseUrl, FontRegistry2 registry) {
        if (css == null || registry == null) {
            return;
        }
        Matcher rule = FONT_FACE.matcher(css);
        ResourceLoader loader = new DefaultResourceLoader();
        while (rule.find()) {
            String body = rule.group(1);
            Matcher family = FAMILY.matcher(body);
            if (!family.find()) {
                continue;
            }
            String name = family.group(1).trim();
            if (name.length() > 1 && (name.charAt(0) == '"' || name.charAt(0) == '\'')
                    && name.charAt(name.length() - 1) == name.charAt(0)) {
                name = name.substring(1, name.length() - 1);
            }
            byte[] font = null;
            Matcher url = URL.matcher(body);
            while (font == null && url.find()) {
                byte[] data = loader.load(null, resolve(baseUrl, url.group(2).trim())).getData();
                if (data.length > 0) {
                    font = data;
                }
            }
            if (font != null || !registry.getFontMap().containsKey(name)) {
                registry.getFontMap().put(name, font);
            }
        }
    }

    /** ref against base: data: URIs, absolute addresses and paths, and references without a base stay as they are. */
    private static String resolve(String base, String ref) {
        if (base == null || base.length() == 0 || ref.regionMatches(true, 0, "data:", 0, 5) || ref.indexOf("://") > 0
                || ref.startsWith("/")) {
            return ref;
        }
        int slash = base.lastIndexOf('/');
        return slash < 0 ? ref : base.substring(0, slash + 1) + ref;
    }
}
