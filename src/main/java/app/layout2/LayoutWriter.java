/*
 * Rewrites run and paragraph properties through two readers while keeping the earlier values as a
 * revision, and parses packed format codes into a Registry2. Both write methods snapshot the
 * resolved properties, clear the live set, refill it from the layout, copy selected keys across,
 * and attach the snapshot with author and date.
 */
package app.layout2;

final class LayoutWriter
{
    private NodeVisitor3 headerWriter;
    private AbstractParagraphPropertyReader bodyWriter;

    LayoutWriter(NodeVisitor3 headerWriter, AbstractParagraphPropertyReader bodyWriter)
    {
        this.headerWriter = headerWriter;
        this.bodyWriter = bodyWriter;
    }

    static void parseFormatCodes(Registry2 spec, String input)
    {
         // Each group is '%', a digit, then the weight and size digits at every second position,
         // with one optional trailing character that is not '%'. For "%1.2.3" the first slot gets
         // style byte 1, weight 2 and size 3, and the builder holds one character of value 0 ('1'
         // minus '1'). The style byte is the builder length after the digit character, so literal
         // characters from earlier groups count too. A group shorter than six characters throws on
         // charAt.
         int pos = 0;
         int index = 0;
         StringBuilder builder = new StringBuilder();

         while (pos < input.length() && input.charAt(pos) == '%')
         {
             pos++;
             char ch = input.charAt(pos);
             builder.append((char)(ch - '1'));
             spec.getStyleBytes()[index] = (byte)builder.length();

             pos += 2;
             ch = input.charAt(pos);
             spec.getWeightArray()[index] = ch - '0';

             pos += 2;
             ch = input.charAt(pos);
             spec.getSizeArray()[index] = ch - '0';
             pos += 2;

             if (pos < input.length() && input.charAt(pos) != '%')
             {
                 builder.append(input.charAt(pos));
                 pos++;
             }

             index++;
         }

         spec.setFamilyName(builder.toString());
    }

    final void writeHeader(ScoreLayoutBase scoreLayoutBase, RunSource copy, AnnotationAttributes options)
    {
        RunSource headerCopy = (RunSource)copy.copyResolved();
        // The snapshot is taken before clear so the revision records the properties as they were
        // before re-reading.
        copy.clear();
        headerWriter.visitLeaf(scoreLayoutBase, copy);
        copy.delete(14);
        headerCopy.copyKey(copy, 14);
        headerCopy.copyKey(copy, 12);
        headerCopy.copyKey(copy, 13);
        headerCopy.copyKey(copy, 15);
        headerCopy.copyKey(copy, 40);
        headerCopy.copyKey(copy, 30);

        copy.setRevision(new RevisionAuthor(headerCopy, options.getAuthor(), options.getDate()));
    }

    final void writeBody(ScoreLayoutBase layoutBase, DocumentProperties properties, RunSource style, AnnotationAttributes attributes)
    {
        DocumentProperties propertiesCopy = (DocumentProperties)properties.copyResolved();
        properties.clear();
        bodyWriter.readParagraphElements(layoutBase, properties, style);
        propertiesCopy.copyKey(properties, 1125);
        propertiesCopy.copyKey(properties, 1580);
        properties.setRevision(new RevisionAuthor(propertiesCopy, attributes.getAuthor(), attributes.getDate()));
    }
}
