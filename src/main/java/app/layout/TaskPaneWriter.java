/*
 * Writes the workbook's task panes as a wetp:taskpanes XML document. The pane collection is read
 * from the workbook when the writer is built. write opens the root with its two namespaces, emits
 * one taskpane element per item, then ends and flushes the document.
 */
package app.layout;

import java.util.Iterator;

class TaskPaneWriter
    extends Operator
{

    private PartContext owner;
    private TextNode taskPanes;

    TaskPaneWriter( PartContext context )
    {
        owner = context;
        taskPanes = owner.workbook.getWorkbook().getTaskPanes();
    }


    private void writeTaskPane( TitleOptions pane, XmlWriter2 writer )
    {
        writer.startElement( "wetp:taskpane" );
        writer.writeAttribute( "dockstate", pane.getName() );
        // TitleOptions fields are mapped as they stand: isBold gives visibility, weight gives
        // width, index gives row, and italic adds locked="1".
        writer.writeAttribute( "visibility", pane.isBold() ? "1" : "0" );
        writer.writeAttribute( "width", ColorFormat.formatDecimal( pane.getWeight() ) );
        writer.writeAttribute( "row", ColorFormat.formatInteger( pane.getIndex() ) );
        if( pane.isItalic() )
            writer.writeAttribute( "locked", "1" );
        // The webextensionref child uses the name field, not getName(), and is written only when
        // that field is set.
        if( pane.name != null )
        {
            writer.startElement( "wetp:webextensionref" );
            writer.writeAttribute( "r:id", pane.name );
            writer.endElement();
        }
        writer.endElement();

    }


    @Override
    void write( XmlWriter2 writer )
    {
        writer.startDocument();
        writer.startElement( "wetp:taskpanes" );
        writer.writeAttribute( "xmlns:wetp", 
             "http://schemas.microsoft.com/office/webextensions/taskpanes/2010/11" );
        writer.writeAttribute( "xmlns:r", owner.namespaces.getRelationshipNamespace() );
        Iterator iterator = taskPanes.iterator();
        while( iterator.hasNext() )
        {
            // Each item is cast to TitleOptions.
            writeTaskPane( (TitleOptions)iterator.next(), writer );
        }
        writer.endElement();
        writer.endDocument();
        writer.flush();

    }
}
