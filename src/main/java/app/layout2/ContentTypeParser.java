/*
 * Builds a DocumentNode tree from a MIME-formatted string. parse reads the top-level header and
 * rejects content types other than multipart, text or image. It then places the content node under
 * a synthetic root node. For a non-zero type code, parseChildren splits the data at boundary lines
 * built from the node's title. Each part between two consecutive boundary matches becomes a child
 * node, and it is parsed recursively when its header allows.
 */
package app.layout2;

import app.core.ElementList;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ContentTypeParser {
    /**
     * Accepts an empty type, a multipart subtype made of lowercase letters, digits or dashes, or
     * text or image with an optional subtype.
     */
    private static Pattern2 CONTENT_TYPE_PATTERN = new Pattern2("^(?:multipart/[a-z0-9-]+|(?:text|image)(?:/[^/]*)?)?$", 0);
    
    private static Pattern2 boundaryPattern(String boundary) {
        // The boundary is quoted so that regex characters in it match literally. Group 1 is the
        // delimiter, group 2 is the closing "--", and leading carriage returns and one trailing
        // line break are consumed.
        return new Pattern2(StringUtils2.format("^\r*(--{0})(--)?(?:\r?\n)?", Pattern2.quote(boundary)), 
                8);
    }
    
    static DocumentNode parse(String data) {
        MimeInfo mimeInfo = MimeHeaderParser.parseMimeHeader(data, 0, data.length(), true);
        
        if (StringUtils3.isNotEmpty(mimeInfo.getContentType()) 
                && !CONTENT_TYPE_PATTERN.matches(mimeInfo.getContentType()))
            throw new UnsupportedOperationException(StringUtils2.format("Specified content type is not supported: {0}.", 
                    mimeInfo.getContentType()));
        
        // The synthetic root with type code 3 gives the content node a parent, which parseChildren
        // checks before it splits anything.
        MimeInfo root = new MimeInfo(0);
        root.setTypeCode(3);
        DocumentNode rootNode = new DocumentNode(data, (DocumentNode)null, root, 0, data.length());
        DocumentNode contentNode = new DocumentNode(data, rootNode, mimeInfo, 0, data.length());
        rootNode.getChildren().add(contentNode);
        contentNode.setLabel(mimeInfo.getPath());
        
        if (contentNode.getOwner().getTypeCode() != 0)
            parseChildren(data, contentNode);
        
        return contentNode;
    }
    
    private static void parseChildren(String data, DocumentNode parent) {
        if (!parent.getParent().getOwner().isFolder() 
                && !parent.getParent().getOwner().isDirectoryLike() 
                && !parent.getParent().getOwner().isLink() 
                && (!parent.getParent().getOwner().isFile() 
                || !parent.getOwner().isDirectoryLike()))
            return;
        
        Pattern2 boundaryPattern = boundaryPattern(parent.getOwner().getTitle());
        ElementList matches = boundaryPattern.findAll(data, parent.getStartOffset());
        
        for (int i = 0;i < matches.getCount();++i) {
            RegexMatcher match = matches.get(i);
            if (!match.isFound())
                continue;
            
            // A closing boundary, where group 2 is "--", ends the scan, so any text after it
            // becomes no node.
            if (!match.groups().get(2).isEmpty())
                break;
            
            int contentOffset = match.start() + match.length();
            // Each part runs from just after its boundary to the start of the next match, or to
            // the end of data for the last match.
            int nextMatchIndex = i < matches.getCount() - 1 ? matches.get(i + 1).start() : data.length();
            int dataLength = nextMatchIndex - contentOffset;
            
            MimeInfo mimeInfo = MimeHeaderParser.parseMimeHeader(data, contentOffset, dataLength, false);
            DocumentNode node = new DocumentNode(data, parent, mimeInfo, contentOffset, dataLength);
            parent.getChildren().add(node);
            
            if (mimeInfo.isAutoFit() && node.getOwner().getTypeCode() != 0)
                parseChildren(data, node);
        }
    }
}
