/*
 * Exports the rows mapped to a named XML schema as an indented XML document written to a
 * ByteStream. write first runs markUsed over the schema tree, which selects attributes that have
 * values and sets each element's count, the number of times it is written, from the span of its
 * source range. writeElement then walks the tree from the root, writes each active element count
 * times, and calls writeAttributes for each instance. markUsed has to run first, because the
 * counts and selected flags it sets decide what gets written.
 */
package app.layout;

import java.util.ArrayList;

import app.core.StringUtils3;

class XmlWriter
{
    private XmlSchema document = null;
    private ByteStream source = null;



    XmlWriter(Context2 cntext, String msxdName, ByteStream out)
    {
        // The schema may not be found, in which case write does nothing.
        document = cntext.getWorkbook().getSchemas()
            .findByName(msxdName);
        this.source = out;
    }

    private void writeElement(XmlWriter2 writer, SchemaElement parent)
    {
        if (parent.isActive())
        {
            // Each instance is written in full, and i picks the row read from every source range
            // inside it.
            for (int i = 0; i < parent.count; i++)
            {
                writer.startElement(parent.name);
                // Only the root element gets the namespace declarations.
                if (parent.parent == null)
                {
                    String targetNameSpace = this.document.getPrefix();
                    if (!StringUtils3.isEmpty(targetNameSpace))
                    {
                        // The prefix's last character is dropped, so a prefix "ns0:" would give
                        // the attribute xmlns:ns0.
                        writer.writeAttribute("xmlns:"
                                                      + targetNameSpace.substring(0, targetNameSpace.length() - 1),
                                                    this.document.getNamespace());
                    }
                    writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                }
                writeAttributes(writer, parent, i);
                // The first pass writes leaf children inside this instance: plain leaves as text
                // elements, inline leaves with attributes as elements that carry those attributes.
                for (SchemaElement child : (ArrayList<SchemaElement>)parent.children)
                {
                    if (!child.isActive())
                    {
                        continue;
                    }
                    if (child.children.size() == 0)
                    {

                        if (child.attributes.size() == 0)
                        {
                            String content = null;
                            if (child.source.hasValue())
                            {
                                content = child.source.textAt(i);
                            }
                            // An optional leaf with no value for this row is left out; a required
                            // one is written empty.
                            if (!(child.optional && content == null))
                            {
                                writer.startElement(child.name);
                                if (content != null)
                                {
                                    writer.writeText(content);
                                }
                            }
                            else
                            {
                                continue;
                            }
                        }
                        else
                        {

                            // Leaves with attributes that are not inline are written by the second
                            // pass instead.
                            if (!child.inline)
                            {
                                continue;
                            }

                            // A required inline leaf is always written; an optional one only when
                            // some selected attribute has text for row i.
                            boolean hasContent = !child.optional;
                            if (!hasContent)
                            {

                                for (ObjectInfo attr : (ArrayList<ObjectInfo>)child.attributes)
                                {

                                    if (attr.selected && attr.layout.hasValue())
                                    {
                                        String content = attr.layout.textAt(i);
                                        if (content != null)
                                        {
                                            hasContent = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (hasContent)
                            {
                                writer.startElement(child.name);
                                writeAttributes(writer, child, i);
                            }
                            else
                            {
                                continue;
                            }
                        }
                        // Closes whichever child was opened above; every path that opens none
                        // continues before reaching this call.
                        writer.endElement();
                    }
                }
                // The second pass recurses into non-inline children that have children or
                // attributes; each of them writes all of its own count instances, not only row i.
                for (SchemaElement child : (ArrayList<SchemaElement>)parent.children)
                {
                    if (child.inline)
                    {
                        continue;
                    }
                    if (child.children.size() > 0 || child.attributes.size() > 0)
                    {
                        writeElement(writer, child);
                    }
                }
                writer.endElement();
            }
        }
    }

    /**
     * Hidden attributes are not written as attributes: the last hidden one with text becomes the
     * element's text, written after the loop so that every attribute comes before it.
     */
    private void writeAttributes(XmlWriter2 writer,
        SchemaElement parent, int index)
    {
        String el = null;
        for (ObjectInfo attr : (ArrayList<ObjectInfo>)parent.attributes)
        {
            if (attr.selected && attr.layout.hasValue())
            {
                String content = attr.layout.textAt(index);
                if (content != null)
                {
                    if (attr.hidden)
                    {
                        el = content;
                    }
                    else
                    {
                        // attr.formula serves as the attribute name.
                        writer.writeAttribute(attr.formula, content);
                    }
                }
            }
        }
        if (el != null)
        {
            writer.writeText(el);
        }
    }


    private void markUsed(SchemaElement parent)
    {
        // A mapped element is used when it is required or has a value; it is written once and
        // passes its range's span up to its ancestors.
        if (parent.isMapped())
        {
            SourceRange rng = parent.source;
            if (!parent.optional || rng.hasValue())
            {
                parent.count = 1;
                propagateCount(parent.parent, rng.span());
            }
        }

        for (ObjectInfo attr : (ArrayList<ObjectInfo>)parent.attributes)
        {
            // Attributes with a definition and a value are marked selected for writeAttributes,
            // and their span is passed up starting at attr.format.
            if (attr.hasDefinition())
            {
                SourceRange rng = attr.layout;
                if (rng.hasValue())
                {
                    attr.selected = true;
                    propagateCount(attr.format, rng.span());
                }
            }
        }

        for (SchemaElement child : (ArrayList<SchemaElement>)parent.children)
        {
            markUsed(child);
        }
    }

    // the count goes to the nearest repeating ancestor, every other ancestor is written once
    private static void propagateCount(SchemaElement parent, int maintain)
    {

        // Recursion ends at the top of the tree or at the first ancestor that is already active,
        // which is left unchanged along with everything above it.
        if (parent == null || parent.isActive())
        {
            return;
        }
        // With a span of 5 from a leaf, a non-repeated parent gets 1, a repeated grandparent 5,
        // and every element above that 1.
        if (parent.repeated)
        {
            parent.count = maintain;
            propagateCount(parent.parent, 1);
        }
        else
        {
            parent.count = 1;
            propagateCount(parent.parent, maintain);
        }
    }

    void write()
    {
        if (this.document == null)
        {
            return;
        }
        // The root is looked up in the element map by the path "/" followed by the root name.
        SchemaElement root = (SchemaElement)(this.document.getElementMap().get("/" + this.document.getRootName()));
        markUsed(root);
        XmlWriter2 writer = PackageWriter.createXmlWriter(this.source, true);
        // Output is pretty-printed with one tab per nesting level.
        writer.setIndent(1);
        writer.setIndentChar('\t');
        writer.setPrettyPrint(true);
        writeElement(writer, root);
        // The document is ended before the writer is closed.
        writer.endDocument();
        writer.close();
    }

}
