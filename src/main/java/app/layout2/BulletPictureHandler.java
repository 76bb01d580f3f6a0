/*
 * For a font-table entry found by id, writes its label and span to the object pool as a named
 * integer, and skips entries without a label.
 */
package app.layout2;

final class BulletPictureHandler extends SequenceWalker
{
    @Override
    protected final void emit(DocumentReader reader, int id)
    {
        NamedSpan span = (NamedSpan) reader.getStyleTable().getFontTable().get(id);
        if (span.getLabel() != null)
        {
            if ("_PictureBullets".equals(span.getLabel()))
            {
                // A label equal to _PictureBullets also sets the reader's override flag before the
                // write.
                reader.setOverrideFlag(true);
            }
            reader.getObjectPoolRef().writeNamedInt(span.getLabel(), span.getSpan());
        }
    }
}
