package app.core;

/**
 * Link annotation for hyperlinks within PDF documents.
 * <p>
 * This class implements link annotations that point to either:
 * </p>
 * <ul>
 * <li><b>Internal destinations:</b> Named destinations within the document</li>
 * <li><b>External targets:</b> written through a link action</li>
 * </ul>
 *
 * @see PdfAnnotation
 * @see PdfUriAction
 * @see PdfDestination
 */
final class LinkAnnotation extends PdfAnnotation {
    /** The destination URI or named destination reference. */
    private String uri;
    /** Flag indicating whether this is an internal link. */
    private boolean isInternal;
    /** The destination object for internal links. */
    private PdfDestination destinationRef;
    /**
     * Only external links get an action. For internal links it stays null and is never written.
     */
    private PdfAction linkAction;

    /**
     * Constructs a link annotation.
     *
     * @param context the document context
     * @param b the annotation bounding box
     * @param uri the URI or named destination
     * @param isInternal true for internal links, false for external targets
     * @param title the title passed to the base annotation
     */
    LinkAnnotation(final PdfDocument context, final Rectangle b, final String uri, final boolean isInternal,
            final String title) {
        super(context, b, title);
        this.uri = uri;
        this.isInternal = isInternal;
        // The action type is fixed here, from the options at construction time.
        createLinkAction(uri,context);
    }

    /**
     * Resolves the destination for internal links.
     * <p>
     * For internal links, looks up the destination reference in the provided list.
     * If not found with the exact name, tries prefixing with "#".
     * </p>
     *
     * @param lhm the list of available destinations
     */
    private void resolveDestination(final ChildList<PdfDestination> lhm) {
        // Tries the exact name first, then "#" plus the name. If neither is found, destinationRef
        // stays null and no /Dest is written.
        if (isInternal) {
            destinationRef = lhm.get(uri);
            if (destinationRef == null) {
                destinationRef = lhm.get("#"+uri);
            }
        }
    }

    private void createLinkAction(final String uri,final PdfDocument c) {
        if (!isInternal) {
            // With launch-action links enabled, external targets use a LaunchUrlAction instead of
            // a PdfUriAction.
            linkAction = c.getOptions().isLaunchActionLinks() ? new LaunchUrlAction(uri):new PdfUriAction(uri);
        }
    }

    /**
     * Gets the PDF subtype for link annotations.
     *
     * @return "/Link"
     */
    @Override
    final String getSubtype() {
        return "/Link";
    }

    /**
     * Writes link-specific properties to the PDF output.
     *
     * @param output the output stream
     */
    @Override
    protected final void writeProperties(final PdfWriter output) {
        if (getDocument().getSettings().isPrintLinks()) {
            // annotation flag 4 (Print)
            output.putInt("/F", 4);
        }
        if (!getDocument().getOptions().isLinkBorderVisible()) {
            // border style with width 0 so no rectangle is drawn around the link
            output.putString("/BS", "<</Type/Border/S/S/W 0>>");
        }
        if (isInternal) {
            // An internal link with no resolved destination still writes its annotation, just
            // without /Dest.
            if (destinationRef != null) {
                output.putKey("/Dest");
                destinationRef.write(output);
            }
        } else {
            output.putKey("/A");
            linkAction.writeTo(output);
        }
        final int structParent = getIndex();
        // An index of 0 or below writes no /StructParent.
        if (structParent > 0) {
            output.putInt("/StructParent", structParent);
        }
    }

    @Override
    final void writeAppearance(final PageWriter ctx, final ChildList<PdfDestination> lhm)  {
        // The destination is resolved against lhm before render(ctx), so destinationRef is set
        // when the annotation is drawn.
        resolveDestination(lhm);
        writeObject(ctx);

    }

}
