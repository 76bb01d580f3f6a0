/*
 * Turns a MIME message into document content. render reads the whole input as one char per byte,
 * parses it into a DocumentNode tree and walks it in two passes. First, collectInlineImages stores
 * the bytes of image and binary parts in resourceStore under their cid, path and related keys and
 * marks them in processed. Then processPart dispatches each part recursively by type to render
 * HTML, text or images through renderContext. finishOutput, keyed on hasOutput, separates each new
 * piece of output from the previous one.
 */
package app.layout2;

import app.core.BitmapCreationException;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.TextReader;
import app.core.ImageFormats;
import app.core.Lists;
import app.core.MapUtil;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UniqueSet;
import app.core.UriUtils;
import java.util.ArrayList;
import java.util.HashMap;

final class MessageBodyParser
{
    private RenderOptions   context;
    private HtmlImporter    htmlWriter;
    private DocumentBuilder renderContext;
    private ResourceLoader3 resourceStore;
    private boolean         hasOutput;

    /**
     * Parts whose bytes were stored by the first pass; handleMixedPart renders the binary ones
     * among them as images.
     */
    private UniqueSet<DocumentNode> processed = new UniqueSet<DocumentNode>();
    /**
     * Candidate root parts gathered while a multipart is walked; cleared once handleMultipart
     * picks its root.
     */
    private ArrayList<DocumentNode> siblings  = new ArrayList<DocumentNode>();

    MessageBodyParser(final RenderOptions xcon)
    {
        context = xcon;
    }

    private EventHandler getSettings()
    {
        return renderContext.getDocument().getEventHandler();
    }

    /**
     * Picks the sibling whose host equals rootCID, otherwise the first HTML sibling, otherwise the
     * first sibling; siblings must not be empty.
     */
    private DocumentNode findRootPart(final String rootCID)
    {
        final int number = siblings.size();
        DocumentNode root = null;

        if (StringUtils3.isNotEmpty(rootCID))
        {
            for (final DocumentNode x : siblings)
                if (StringUtils2.equalsNullSafe(x.getOwner().getHost(), rootCID))
                    return x;
        }

        for (final DocumentNode x : siblings)
            if (x.getOwner().isHtml())
                return x;

        root = siblings.get(0);

        return root;
    }

    /**
     * When FontSniffer.isFontData accepts the bytes, they are inserted as a picture, with the
     * placeholder image used if the bitmap cannot be created. Otherwise a message is logged and
     * the placeholder is inserted. The picture's paragraph gets alignment 1.
     */
    private void renderImagePart(final DocumentNode p)
    {
        ShapeBase shape;
        Buffer2  data = p.render();

        if (data == null)
            return;

        if (FontSniffer.isFontData(data))
        {
            finishOutput();

            try
            {
                shape = renderContext.insertImageFromStream(data);
            }
            catch (final BitmapCreationException e)
            {
                final byte[] no = ImageFormats.getNoImageBytes();
                shape = renderContext.insertImage(no);
            }
        }
        else
        {
            DiagnosticLog.logMessage(getSettings(), 16777216, 16, "Unsupported image format.");
            finishOutput();

            final byte[] no = ImageFormats.getNoImageBytes();
            shape = renderContext.insertImage(no);
        }

        shape.getParentGroup();
        final ParagraphProperties3 extent = shape.getParentParagraph().getParagraphFormat();
        extent.setAlignment(1);

        hasOutput = true;
    }

    private void renderPart(final DocumentNode p)
    {
        final Buffer2 sink = p.render();
        if (sink == null)
            return;

        finishOutput();

        // Uses the part's declared encoding when it parses, otherwise the reader's default.
        final TextEncoding encoding = QuotedPrintableDecoder.parseToken(p.getOwner().getEncoding());

        final TextReader plain = (encoding != null)
            ? new TextReader(sink, encoding) : new TextReader(sink);

        renderContext.insertText(plain.readAll());

        hasOutput = true;
    }

    /**
     * A label with an extension sets its parent path as the base directory; any other label is
     * used as the base directory itself.
     */
    private void renderTextPart(final DocumentNode p)
    {
        Buffer2 data;

        final String t = p.findLabel();
        if (t.length() != 0)
        {
            renderContext.getDocument().setBaseDirectory(
                UriUtils.hasExtension(t) ? UriUtils.getParentPath(t) : t);
        }

        final TextEncoding charset = p.detectCharset();
        data = p.render();

        if (data != null)
        {
            finishOutput();
            htmlWriter.loadDocumentInternal(data, charset, renderContext, false);
            hasOutput = true;
        }
    }

    /**
     * A part counts as an image when its owner says so, or when it is binary and was stored by the
     * first pass. Attachments are dropped unless they are images of a known font format.
     * Non-images with a non-text content type are dropped, while an empty content type is rendered
     * as text.
     */
    private void handleMixedPart(final DocumentNode p)
    {
        boolean isImgPart = p.getOwner().isImage();

        if (p.getOwner().isBinary() && processed.contains(p))
            isImgPart = true;

        if ("attachment".equals(p.getOwner().getScheme()))
            if (!isImgPart || !FontSniffer.isKnownFontFormat(p.render()))
                return;

        if (!isImgPart && (p.getOwner().getContentType().length() != 0)
            && !p.getOwner().isTextType())
            return;

        if (isImgPart)
            renderImagePart(p);
        else
            renderPart(p);
    }

    /**
     * For each child that needs processing, the first HTML path seen under a parent title is
     * remembered. Later image siblings take that path as their label before they are stored, so an
     * image listed before the HTML part gets no label. Binary parts with a location are stored
     * only when FontSniffer.isFontData accepts their bytes.
     */
    private void collectInlineImages(final DocumentNode root)
    {
        final HashMap<String, Object> images = new HashMap<String, Object>();

        for (final DocumentNode p : root.getChildrenArray())
        {
            if (!p.getOwner().requiresProcessing())
                continue;

            final MimeInfo owner = p.getOwner();
            final String parentCID = p.getParent().getOwner().getTitle();

            if ("text/html".equals(owner.getContentType()) && !StringUtils2.isEmpty(owner.getPath()))
            {
                if (!images.containsKey(parentCID))
                    MapUtil.add(images, parentCID, owner.getPath());
            }
            else
            {
                if (owner.isImage())
                {
                    if (images.containsKey(parentCID))
                        p.setLabel((String)images.get(parentCID));

                    registerResource(p, null);
                    processed.add(p);
                }

                if (owner.isBinary() && owner.hasLocation())
                {
                    final Buffer2 data = p.render();

                    if (FontSniffer.isFontData(data))
                    {
                        registerResource(p, data);
                        processed.add(p);
                    }
                }
            }
        }
    }

    /**
     * Parts that are not attachments become root candidates.
     */
    private void collectAttachment(final DocumentNode p)
    {
        if ("attachment".equals(p.getOwner().getScheme()))
            return;

        Lists.addAndGetIndex(siblings, p);
    }

    /**
     * For an HTML part: stores its bytes, and gives the parent its path as label when the parent
     * is a folder or no candidate exists yet. It is added as a candidate under a file-like parent
     * and rendered at once under a folder or link parent.
     */
    private void handleRelated(final DocumentNode p)
    {
        if ("attachment".equals(p.getOwner().getScheme()))
            return;

        final DocumentNode parent = p.getParent();

        registerResource(p, null);

        if (parent.getOwner().isFolder() || (siblings.size() == 0))
            if (p.getOwner().getPath().length() != 0)
                parent.setLabel(p.getOwner().getPath());

        if (parent.getOwner().isFile() || parent.getOwner().isDirectoryLike())
            Lists.addAndGetIndex(siblings, p);

        if (parent.getOwner().isFolder() || parent.getOwner().isLink())
            renderTextPart(p);
    }

    /**
     * Children flagged isAutoFit are processed first so that their candidates are collected. Then,
     * under a folder parent, a file-like multipart renders its chosen root as HTML or plain text
     * and clears the candidates; an empty candidate list throws.
     */
    private void handleMultipart(final DocumentNode p)
    {
        for (final DocumentNode x : p.getChildren())
            if (x.getOwner().isAutoFit())
                processPart(x);

        final DocumentNode parent = p.getParent();

        if (parent.getOwner().isFolder())
        {
            if (p.getOwner().isFile() || p.getOwner().isDirectoryLike())
            {
                DocumentNode root;
                if (siblings.size() == 0)
                    throw new IllegalStateException("Root resource is not found in a multipart structure.");

                // The owner's charset is passed as the root id.
                root = findRootPart(p.getOwner().getCharset());
                siblings.clear();

                if (root.getOwner().getPath().length() != 0)
                    p.getParent().setLabel(root.getOwner().getPath());

                if (root.getOwner().isHtml())
                {
                    renderTextPart(root);
                }
                else if (root.getOwner().isPlainText())
                {
                    renderPart(root);
                }
            }
        }
    }

    /**
     * Does nothing before the first output. After that, it ends a non-empty cursor paragraph with
     * a break, inserts an empty shape and clears the style helper.
     */
    private void finishOutput()
    {
        if (hasOutput)
        {
            if (renderContext.getCursorParagraph().hasChildNodes())
                renderContext.insertBreak(0, false);

            renderContext.insertEmptyShape();
            renderContext.getStyleHelper().clear();
        }
    }

    /**
     * Returns finish without the leading '/'-separated segments it shares with start. It returns
     * null when either path lacks a drive spec or nothing is shared. Start C:/a/b and finish
     * C:/a/c/d.png share C:/a/, five characters, which leaves c/d.png.
     */
    private static String relativePath(final String start, final String finish)
    {
        String result = null;
        String commonToken;
        final StringBuilder builder = new StringBuilder();
        String[] x;
        String[] y;

        if (UriUtils.hasDriveSpec(start) && UriUtils.hasDriveSpec(finish))
        {
            x = StringUtils2.splitChar(start, '/');
            y = StringUtils2.splitChar(finish, '/');

            for (int i = 0; (i < x.length) && (i < y.length); ++i)
            {
                if (StringUtils2.equalsNullSafe(x[i], y[i]))
                {
                    StringBuilders.appendIfNotNull(builder, x[i]);
                    builder.append('/');
                }
                else
                {
                    break;
                }
            }

            commonToken = builder.toString();

            if (StringUtils3.isNotEmpty(commonToken))
            {
                if (commonToken.length() < finish.length())
                    result = finish.substring(commonToken.length());
                else
                    result = finish;
            }
        }

        return result;
    }

    /**
     * Order matters: a multipart type code wins over HTML, and the parent's kind then decides
     * between root candidate, stored resource and mixed rendering.
     */
    private void processPart(final DocumentNode x)
    {
        if (x.getOwner().getTypeCode() != 0)
            handleMultipart(x);
        else if (x.getOwner().isHtml())
            handleRelated(x);
        else if (x.getOwner().isPlainText() && x.getParent().getOwner().isFile())
            collectAttachment(x);
        else if (x.getParent().getOwner().isFile() || x.getParent().getOwner().isDirectoryLike())
            registerResource(x, null);
        else if (x.getParent().getOwner().isFolder())
            handleMixedPart(x);
    }

    /**
     * Stores the part's bytes, rendered here when sink is null, under every key the part has. The
     * keys are cid plus host, the path, the query and the fragment when they differ from the path,
     * the path minus the label, and the path relative to the label. Parts without a location store
     * nothing.
     */
    private void registerResource(final DocumentNode part, final Buffer2 sink)
    {
        Buffer2 body = sink;
        byte[] bins = null;

        if (!part.getOwner().hasLocation())
            return;

        if (body == null)
            body = part.render();

        if (body == null)
            return;

        body.setPosition(0);
        bins = body.getBytes();

        if (bins.length != body.size())
            bins = body.toByteArray();

        if (part.getOwner().getHost().length() != 0)
            resourceStore.putPending("cid:" + part.getOwner().getHost(), bins);

        if (part.getOwner().getPath().length() != 0)
        {
            resourceStore.putPending(part.getOwner().getPath(), bins);

            if (!StringUtils2.equalsNullSafe(part.getOwner().getPath(), part.getOwner().getQuery()))
                resourceStore.putPending(part.getOwner().getQuery(), bins);

            if ((part.findLabel().length() != 0)
                && StringUtils2.contains(part.getOwner().getPath(), part.findLabel(), SequenceConstants.FIVE))
            {
                // Skips as many characters as the label has, then any slashes: label base with
                // path base//img.png leaves img.png.
                int beginOffset = part.findLabel().length();
                final int endOffset = part.getOwner().getPath().length();

                while ((beginOffset < endOffset)
                    && (part.getOwner().getPath().charAt(beginOffset) == '/'))
                    beginOffset++;

                if (beginOffset < endOffset)
                {
                    final String subtpath = part.getOwner().getPath().substring(beginOffset);
                    resourceStore.putPending(subtpath, bins);
                }
            }

            final String rel = relativePath(part.findLabel(), part.getOwner().getPath());

            if (StringUtils3.isNotEmpty(rel))
                resourceStore.putPending(rel, bins);
        }

        if ((part.getOwner().getFragment().length() != 0)
            && !StringUtils2.equalsNullSafe(part.getOwner().getFragment(), part.getOwner().getPath()))
            resourceStore.putPending(part.getOwner().getFragment(), bins);
    }

    /**
     * Maps each byte to the char of the same value 0..255, so every byte survives in the text;
     * reading stops when read returns 0 or less.
     */
    private static String readAll(final ByteSink2 sink)
    {
        final StringBuilder buffer;
        final byte[] bins = new byte[4096];
        int size;

        buffer = new StringBuilder();

        while ((size = sink.read(bins, 0, bins.length)) > 0)
            for (int i = 0; i < size; ++i)
            {
                buffer.append((char)((int)bins[i] & 0xFF));
            }

        return buffer.toString();
    }

    /**
     * Resources must be stored before processPart runs, because handleMixedPart checks processed
     * and htmlWriter shares resourceStore. The store is capped by the context limit.
     */
    final void render(final ByteSink2 sink, final Document doc)
    {
        final String mime = readAll(sink);
        resourceStore = new ResourceLoader3(context.getLoader(), doc.getEventHandler());

        resourceStore.setMaxBytes(context.getLimit());

        final RenderFlags options = context.toOptions();
        htmlWriter = new HtmlImporter(options, 51, resourceStore);

        final DocumentNode root = ContentTypeParser.parse(mime);
        this.renderContext = new DocumentBuilder(doc);

        // first pass: register inline images and binary resources
        collectInlineImages(root);

        // second "pass" - attach and process texts and images
        processPart(root);
    }
}
