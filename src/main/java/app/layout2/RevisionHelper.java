package app.layout2;

/**
 * Records changes made while the document tracks revisions.
 */
final class RevisionHelper
{
    private RevisionHelper()
    {
    }

    /**
     * Marks the paragraph mark of paragraph as inserted by revision (run property 14 of the mark,
     * which RunSource.getInsertion reads).
     */
    static void trackInsertion(StyledBox paragraph, CloneableNode revision)
    {
        paragraph.getStyleProps().setValue2(14, revision);
    }
}
