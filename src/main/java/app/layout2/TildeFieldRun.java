/*
 * A container run of kind 1 and type 5 that never matches at any position and accepts every
 * content node by adding it as a child.
 */
package app.layout2;

import app.core.StringUtils2;

final class TildeFieldRun extends ContainerNode2 {

  @Override
  final int getKind() {
    return 1;
  }

  @Override
  final boolean matchesAt(String text, int index) {
    return false;
  }

  @Override
  final byte getType() {
    return 5;
  }

  @Override
  final String getText() {
    // Base text "a" gives "~~a~~".
    return StringUtils2.format("{0}{1}{2}", "~~", super.getText(), "~~");
  }

  @Override
  final boolean canContain(ContentNode2 v) {
    this.addChild(v);
    return true;
  }
}
