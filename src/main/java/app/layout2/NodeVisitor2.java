/*
 * Abstract visitor for NamedOption2 and BookmarkField values, with an isDone query.
 */
package app.layout2;

abstract class NodeVisitor2
{
    abstract void visitNode(NamedOption2 rangeHandle);
    
    abstract void visitLink(BookmarkField rangeHandle);

    abstract boolean isDone();
}
