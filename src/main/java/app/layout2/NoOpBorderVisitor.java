/*
 * A SequenceWalker whose emit ignores every reader and index.
 */
package app.layout2;

final class NoOpBorderVisitor extends SequenceWalker {
   @Override
   protected final void emit(DocumentReader reader, int index) {
   }
}
