/*
 * Reads the children of a master-styles element. master-page goes to PageLayoutHandler,
 * handout-master and layer-set are reported as unsupported, and anything else is skipped. After
 * the loop, each style entry that names a parent copies from that parent any header or footer with
 * ids 0 to 3 that it lacks.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class MasterStylesLoader
{
  private final static StringIndexMap2 childTags;

  static
  {
    childTags = new StringIndexMap2("master-page", "handout-master", "layer-set");
  }

  static void parseMasterStyles(final OdtImportContext container)
  {
    final TokenReader currentElement = container.getCurrentElement();
    while (currentElement.readChildOf("master-styles"))
    {
      switch (MasterStylesLoader.childTags.indexOf(currentElement.getLocalName()))
      {
        case 0:
        {
          PageLayoutHandler.handlePageLayout(container);
          continue;
        }
        case 1:
        case 2:
        {
          container.reportUnsupportedNode(256, true, "master-styles");
          continue;
        }
        default:
        {
          // Unknown children are skipped so that the reader moves past them, keeping the loop in
          // step.
          currentElement.skip();
          continue;
        }
      }
    }
    // Inheritance runs only after all children are read, so a parent declared after its child can
    // still be found.
    resolveStyleInheritance(container.getListContext());
  }

  private static void resolveStyleInheritance(final StyleList styles)
  {
    for (StyleEntry3 entry : styles)
    {
      if (StringUtils3.isNotEmpty(entry.getText()))
      {
        // An entry whose named parent is not in the list is left unchanged.
        final StyleEntry3 parentEntry = styles.findByName(entry.getText());
        if (parentEntry == null)
        {
          continue;
        }
        // Ids are copied in the order 1, 3, 0, 2.
        MasterStylesLoader.copyMissingProperty(entry, parentEntry, 1);
        MasterStylesLoader.copyMissingProperty(entry, parentEntry, 3);
        MasterStylesLoader.copyMissingProperty(entry, parentEntry, 0);
        MasterStylesLoader.copyMissingProperty(entry, parentEntry, 2);
      }
    }
  }

  private static void copyMissingProperty(final StyleEntry3 target, final StyleEntry3 source, final int n)
  {
    final Node2 t = source.getOwner().getHeadersFooters().findById(n);
    // Copies only when the parent has that id and the target has none, so the target's own entries
    // are never replaced. The copy is made with copy(true).
    if (t != null && target.getOwner().getHeadersFooters().findById(n) == null)
    {
      target.getOwner().getHeadersFooters().add(t.copy(true));
    }
  }
}
