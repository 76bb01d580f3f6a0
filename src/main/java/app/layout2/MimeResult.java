package app.layout2;

/**
 * What a save hands back: the MIME content type of the output it wrote, such as "application/pdf"
 * or "text/html".
 */
public class MimeResult {
    private final String contentType;

    MimeResult(String contentType) {
        this.contentType = contentType;
    }

    public final String getContentType() {
        return this.contentType;
    }
}
