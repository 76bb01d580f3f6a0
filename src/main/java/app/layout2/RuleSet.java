/*
 * Builds and recombines a group of member properties taken from getRules. build answers inherit by
 * merging each member's writer and initial by merging each member's reader, passes other values to
 * evaluateRaw, and maps an empty result to null. applyGroup folds the members found in a property
 * map into one composite entry.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/** Groups several properties into one. */
abstract class RuleSet extends AbstractNamed {
  protected RuleSet(String name, boolean enabled) {
    super(name, enabled);
  }

  @Override
  final ComputedStyle build(CssValueList values, boolean common, boolean replacement) {
    ComputedStyle local;
    if (values.getCount() == 0) {
      return null;
    } else if (values.getCount() == 1 && values.get(0).isEqualTo(CssValue.INHERIT)) {
      PropertyMap2 map = new PropertyMap2();
      SourceHandle[] cssHandles = this.getRules();
      int length = cssHandles.length;
      for (int i = 0; i < length; i++) {
        SourceHandle cssHandle = cssHandles[i];
        map.replaceAll(cssHandle.createWriter(common));
      }
      local = map.snapshot();
    } else if (values.getCount() == 1 && values.get(0).isEqualTo(CssValue.INITIAL)) {
      PropertyMap2 map = new PropertyMap2();
      SourceHandle[] cssHandles = this.getRules();
      int length = cssHandles.length;
      for (int i = 0; i < length; i++) {
        SourceHandle cssHandle = cssHandles[i];
        ComputedStyle result = cssHandle.createReader(common);
        // Members with no initial reader result are left out.
        if (result != null) {
          map.replaceAll(result);
        }
      }
      local = map.snapshot();
    } else {
      local = this.evaluateRaw(values, common, replacement);
    }

    return local == null || local.getCount() == 0 ? null : local;
  }

  protected abstract SourceHandle[] getRules();

  protected abstract ValueList createWrapper(ComputedStyle cssStyleDeclaration);

  final boolean matchesAll(ComputedStyle cssStyleDeclaration) {
    SourceHandle[] cssHandles = this.getRules();
    boolean handled = false;
    SourceHandle[] array = cssHandles;
    int i = 0;

    // Returns true only when some member is present and no absent member is enabled. An absent
    // enabled member returns false at once, and an empty rule list gives false.
    for (int j = cssHandles.length; i < j; ++i) {
      SourceHandle cssHandle = array[i];
      if (cssStyleDeclaration.getProperty(cssHandle.getName()) != null) {
        handled = true;
      } else if (cssHandle.isEnabled()) {
        return false;
      }
    }

    return handled;
  }

  protected abstract ComputedStyle evaluateRaw(CssValueList values, boolean common, boolean replacement);

  void applyGroup(PropertyMap2 parent) {
    SourceHandle[] cssHandles = this.getRules();
    ArrayList<Declaration> items = new ArrayList<>(cssHandles.length);
    int importantCount = 0;
    int keywordCount = 0;

    for (int j = 0; j < cssHandles.length; ++j) {
      Declaration property = parent.get(cssHandles[j].getName());
      if (property == null) {
        // One missing member stops the method with the map unchanged.
        return;
      }
      Lists.addAndGetIndex(items, property);
      if (property.isImportant()) {
        ++importantCount;
      }
      if (property.getValue().isKeyword()) {
        ++keywordCount;
      }
    }
    // Combine only when all or none of the parts are important, and likewise for keywords.
    if (items.size() > 1 && (importantCount == 0 || importantCount == items.size())
        && (keywordCount == 0 || keywordCount == items.size())) {
      for (Declaration item : items) {
        parent.add(item.getName());
      }
      ComputedStyle cssStyle = new ComputedStyle(items);
      ValueList composite = this.createWrapper(cssStyle);
      // The composite is important only when every part is, since mixed counts never reach this
      // point; of 4 parts with 2 important, none are combined.
      NamedItem CSSPropertyValue = new NamedItem(this.getName(), composite, importantCount != 0);
      parent.addEntry(CSSPropertyValue);
    }
  }
}
