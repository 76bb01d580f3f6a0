/*
 * Turns file paths, UNC paths and URI strings into a ParsedUri, then hands back its scheme,
 * decoded file path, URL and canonical string. Both constructors go through parse, which first
 * turns backslashes into slashes. UNC and drive-letter paths become file URIs directly. Any other
 * input has the slashes after its scheme repaired by normalizeScheme, its spaces escaped, and is
 * then normalized. On the way out, getFilePath percent-decodes the path and toString turns %20
 * back into spaces.
 */
package app.core;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

public final class FileUri {
    /**
     * Set by parse during construction; every accessor reads it, and it is non-null once a
     * constructor returns.
     */
    private ParsedUri uri;

    public FileUri(String uriString) throws URISyntaxException {
        parse(uriString);
    }

    /**
     * Trims first and throws URISyntaxException when nothing is left; the byte argument only picks
     * this overload.
     */
    public FileUri(String str, byte unused) throws URISyntaxException {
        String trimmed = str.trim();
        if (StringUtils2.isEmpty(trimmed)) {
            throw new URISyntaxException("Empty UriString", trimmed);
        }
        parse(trimmed);
    }

    private boolean isFileScheme() {
        return "file".equals(this.uri.getScheme());
    }

    /**
     * True for strings such as "C:/dir" or "c|\x": a letter, then a colon or bar, then a
     * separator. The length check keeps index 2 in range, so "C:" alone is false.
     */
    private static boolean isDriveLetterPath(String str) {
        return str.length() > 2 && Character.isLetter(str.charAt(0)) && (str.charAt(1) == ':' || str.charAt(1) == '|') && isSeparatorAt(str, 2);
    }

    /**
     * Static shortcut that parses uriString and returns the canonical string of the result.
     */
    public static String toNormalizedString(String uriString) throws URISyntaxException {
        return new FileUri(uriString).uri.toCanonicalString();
    }

    /**
     * 标准化scheme
     */
    private static String normalizeScheme(String s) {
        int l = s.length();
        StringBuilder buffer = new StringBuilder(l + 2);
        int i = 0;

        // Skip white space
        for (; i < l; i++)
            if (!Character.isWhitespace(s.charAt(i)))
                break;

        // Copies characters up to the first colon into buffer; i ends just past the colon.
        for (; i < l; i++) {
            char ch = s.charAt(i);
            if (ch == ':') {
                i++;
                break;
            }
            buffer.append(ch);
        }
        // 没有找到":", 则无scheme
        if (i == l)
            return buffer.toString();

        String scheme = buffer.toString();

        // Count the slashes after the scheme
        int numofslashes = 0;
        // Counts the slash or backslash characters right after the colon and leaves i on the first
        // other character.
        for (; i < l; i++, numofslashes++)
            if (!isSeparatorAt(s, i))
                break;

        // A "notes" URI is returned as given, including any leading whitespace skipped above;
        // scheme names are compared exactly, so "FILE" takes the generic branch.
        if ("notes".equals(scheme))
            return s;
        else if ("file".equals(scheme)) {
            if (isDriveAt(s, i) || numofslashes == 3)
                buffer.append(":///");
            else
                buffer.append("://");
        } else if ("http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme)) {
            buffer.append("://");
        } else {
            if (numofslashes == 0)
                buffer.append(":");
            else if (numofslashes == 1)
                buffer.append(":/");
            else
                buffer.append("://");
        }

        buffer.append(s, i, l);
        return buffer.toString();
    }

    private void parse(String uriString) throws URISyntaxException {
        // Backslashes become slashes first, so the host, subpath and drive path stored below all
        // use forward slashes.
        uriString = uriString.replace('\\', '/');

        //we should feed 'file://' URI to Java, but handle UNC as a special case
        if (isUncPath(uriString)) {
            // Skips the leading separators and takes the host up to the next separator. For
            // example, \\srv\share\a.txt gives host "srv" and path "/share/a.txt".
            int i = 0;
            int l = uriString.length();
            for (; i < l; i++) {
                if (!isSeparatorAt(uriString, i))
                    break;
            }
            int j;
            for (j = i; j < l; j++) {
                if (isSeparatorAt(uriString, j))
                    break;
            }
            String host = uriString.substring(i, j);
            String subpath = uriString.substring(j);
            this.uri = new ParsedUri("file", host, subpath);
            return;
        } else if (isDriveLetterPath(uriString)) {
            // Drive paths get a leading slash, so "C:/dir/a" is stored with path "/C:/dir/a" and
            // an empty host; getFilePath strips that slash again.
            this.uri = new ParsedUri("file", "", "/" + uriString);
            return;
        }
        // Spaces are escaped to %20 before ParsedUri sees them; toString turns %20 back into
        // spaces.
        String normalizedStr = normalizeScheme(uriString).replace(" ", "%20");

        this.uri = new ParsedUri(normalizedStr);

        // 进行标准化
        this.uri.normalize();
    }

    private static boolean isUncPath(String uriString) {
        return uriString.length() > 1 && isSeparatorAt(uriString, 0) && isSeparatorAt(uriString, 1) && !uriString.contains(":");
    }

    /**
     * Compares only the last name of folderA with the name of folderB's parent, not full paths, so
     * "/a/docs" and "/b/docs/x.txt" match. The result is false when folderB's parent is "/" or
     * missing, or when folderA is null. folderB must not be null, because File rejects a null
     * path.
     */
    public static boolean isSameParentDir(String folderA, String folderB) {
        File fileB = new File(folderB);
        if ("/".equals(fileB.getParent()))
            return false;
        if (folderA == null)
            return false;
        File fileA = new File(folderA);
        return (fileB.getParentFile() != null) && fileA.getName().equals(fileB.getParentFile().getName());
    }

    private static boolean isSeparatorAt(String uriString, int i) {
        return uriString.charAt(i) == '\\' || uriString.charAt(i) == '/';
    }

    /**
     * The length check keeps index i + 2 in range; the test needs a letter, then a colon or bar,
     * then a separator.
     */
    private static boolean isDriveAt(String uriString, int i) {
        if (uriString.length() - i > 2 && Character.isLetter(uriString.charAt(i))
                && (uriString.charAt(i + 1) == ':' || uriString.charAt(i + 1) == '|')
                && isSeparatorAt(uriString, i + 2)) {
            return true;
        }
        return false;

    }

    public final String getScheme() {
        return this.uri.getScheme();
    }

    public final String getFilePath() throws UnsupportedEncodingException {
        String path = this.uri.getRawPath();
        // Plus signs are escaped to %2B first, so URLDecoder keeps them as literal plus signs
        // instead of turning them into spaces.
        String decoded = URLDecoder.decode(path.replace("+", "%2B"), "UTF8");
        //drive letter is handled as '/x:/folder', and we have to strip the first slash
        if (!decoded.isEmpty() && decoded.charAt(0) == '/' && isDriveAt(decoded, 1)) {
            return decoded.substring(1);
        }
        //handle UNC
        String authority = this.uri.getAuthority();
        // Only a file URI that has a host, and only when TextUtil.isWindows() is true, gets a
        // "//host" prefix back, so //srv/share/a maps to a UNC path again; otherwise the host is
        // dropped.
        return TextUtil.isNonEmpty(authority) && isFileScheme() && TextUtil.isWindows() ? ("//" + authority + decoded)
                : decoded;
    }

    public final URL toUrl() throws MalformedURLException {
        return this.uri.toUrl();
    }

    public final String getCanonicalString() {
        return this.uri.toCanonicalString();
    }

    public final boolean isAbsolute() {
        return this.uri.isAbsolute();
    }

    @Override
    public final String toString() {
        String str = this.uri.toString();
        // Only %20 is turned back into a space; other escapes stay encoded.
        return str != null ? str.replaceAll("%20", " ") : str;
    }
}
