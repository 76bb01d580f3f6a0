/*
 * Field that yields the keywords text of the document properties, first overwriting it with the
 * field's first argument when one is given. The evaluator and the static FACTORY processor both go
 * through readValue, so either path writes the argument before it reads.
 */
package app.layout2;

public class CustomPropertyField extends FieldBase
{
    static ElementProcessor2 FACTORY = new Factory();

    private static String readValue(Document document, NameTable2 arguments)
    {
        columnMode dp = document.getDocumentProps();
        String cname = arguments.nameAt(0);
        // Without a first argument the stored keywords are shown unchanged.
        if (cname != null)
        {
            dp.setKeywords(cname);
        }

        return dp.getKeywords();
    }

    @Override
    final Evaluator createFieldHandle()
    {
        return new TextRunBuilder(this, readValue(this.getStartNode().requireMainDocument(), this.getResultObject()));
    }

    private static final class Factory implements ElementProcessor2
    {
        @Override
        public final AbstractEncoding createProcessor(Document document, NameTable2 arguments)
        {
            return new FontRef2(CustomPropertyField.readValue(document, arguments));
        }
    }

}
