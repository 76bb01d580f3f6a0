/*
 * Base for structure nodes that keep a list of kids: each add method first calls visitEnd with
 * this element, then appends the kid. writeKids emits the kids into a /K array, and afterWrite
 * then lets each kid write itself through visitTerm.
 */
package app.core;

import java.util.ArrayList;

abstract class StructureElement extends PdfIndirectObject {
    
    protected StructureElement (PdfDocument document) {
        super (document);
        children = new ArrayList <PathVisitor>();
    }
    
    @Override
    protected void afterWrite (PageWriter writer) {
        for (PathVisitor k : children) {
            k.visitTerm (writer);
        }
    }
    
    /** The language (/Lang) in effect for this element's content; null when none is set. */
    public String getLanguage () {
        return null;
    }
    
    public final void addMarkedContent (int mcid, String tag) {
        PathVisitor k = new MarkedContentRef (mcid, tag);
        k.visitEnd(this);
        Lists.addAndGetIndex (children, k);
    }
    
    public final void addObjectRef (ObjectRef ref) {
        // The reference gets this element as parent before it is wrapped as a kid.
        ref.setParent (this);
        PathVisitor k = new ChildElement (ref, ref.getType ());
        k.visitEnd(this);
        Lists.addAndGetIndex (children, k);
    }
    
    /** Adds a kid that is written into /K as it stands (an object or marked-content reference). */
    protected final void addKid (PathVisitor k) {
        k.visitEnd (this);
        Lists.addAndGetIndex (children, k);
    }
    
    public final void addChildNode (PdfIndirectObject element, String tag) {
        PathVisitor k = new ChildElement (element, tag);
        k.visitEnd (this);
        Lists.addAndGetIndex (children, k);
    }
    
    protected final void writeKids (PdfWriter writer) {
        // With no kids, no /K entry is written at all.
        if (children.size ()==0) {
            return;
        }
        writer.append ("/K [");
        // Each kid is followed by a space, so the array text ends with a space before the closing
        // bracket.
        for (PathVisitor k : children) {
            k.visitChild (writer);
            writer.append (" ");
        }
        writer.append ("]");
    }
    
    private ArrayList <PathVisitor> children;
}
