/*
 * Takes the node passed by a start or end event and finds it, or its nearest ancestor of type 28,
 * as a Section2. When that section's XML part is not empty, its content is replaced with either a
 * reserialized copy of the section or the section's plain text.
 */
package app.layout2;

import app.core.Casts;

/**
 * Rewrites the XML part content of chart nodes reached by node events,
 * unless the document is locked.
 */
final class PackageXmlCleaner implements NodeListener
{
  private Document document;
  PackageXmlCleaner(Document document)
  {
    this.document = document;
  }

  private void rewriteField(Node2 afterEnd)
  {
    Section2 field;
    // The node itself is used when it is of type 28; otherwise its nearest ancestor of that type
    // is used.
    if (afterEnd.getNodeType() == 28) {
      field = (Section2) afterEnd;
    }
    else {
      field = Casts.cast(
          afterEnd.getAncestorOfType(28), Section2.class);
    }

    if (field == null) {
      return;
    }

    if (!field.getXmlPart().isEmpty()) {
      String existing = XmlPartHelper.joinNodeText(
          field.getXmlPart().selectNodes(new StyleRegistry()));

      try {
        String replacement;
        // Content holding a pkg:package is reserialized from the chart;
        // other content is replaced by the chart's text.
        if (existing.contains("<pkg:package")) {
          // The hook wraps the serialization, and finish runs in finally so it is called even when
          // formatting or setting the content throws.
          LifecycleHook restore =
                new LifecycleHook(document);
          try {
            SaveOptions2 opts;
            (opts = new SaveOptions2(
                24)).writeDeclaration = false;
            replacement = new FragmentSerializer(opts)
                .format(field);

            field.getXmlPart().setContent(replacement);
          }
          finally {
            restore.finish();
          }
          // The return skips the plain-text replacement below.
          return;
        }

        replacement = field.getText();
        field.getXmlPart().setContent(replacement);
      }
      catch (Exception ex)
      {
        // Any failure while building or storing the replacement is dropped, so the event handling
        // carries on and the content is left as it was.
        ex.getMessage();
      }
    }
  }

  @Override
  public final void onStart(NodeQuad nodeTuple)
  {
    if(! document.isLocked()) rewriteField(nodeTuple.getSecond());
  }

  @Override
  public final void onEnd(NodeQuad nodeTuple)
  {
    // Start events use the tuple's second node, end events its third.
    if(! document.isLocked()) rewriteField(nodeTuple.getThird());
  }

  @Override
  public final void onAttach(NodeQuad node) { }

  @Override
  public final void onDetach(NodeQuad node) { }
}
