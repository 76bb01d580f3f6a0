package app.layout2;

/**
 * Declares a single callback that receives a context value.
 */
public interface NodeVisitor4 {
   /**
    * Called with one context value; nothing is returned to stop a traversal.
    */
   void visit(ContextValue node);
}
