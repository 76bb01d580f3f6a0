package app.layout2;

/**
 * Paths of the files inside a book package (EPUB) as its documents link to them: package paths
 * have no leading '/', and a link is taken relative to the folder of the file it stands in.
 */
final class LinkPaths {

    private LinkPaths() {
    }

    /**
     * The package path a link address in the file at href points to: "OEBPS/text/a.xhtml" and
     * "../img/p.png" give "OEBPS/img/p.png"; "." and ".." segments are folded.
     */
    static String resolveLink(String href, String address) {
        return resolveHref(href, address);
    }

    /**
     * The package path of name as seen from the file currentPath (a name starting with '/' is
     * taken from the package root).
     */
    static String resolveHref(String currentPath, String name) {
        return ChmPaths.resolve(currentPath, name).substring(1);
    }
}
