/*
 * Base for named content nodes that keep their child blocks in a list and write themselves out.
 */
package app.layout;

import java.util.ArrayList;

abstract class ContentBlock {

  String name = "";

  ArrayList children = new ArrayList();

  void addChild(final ContentBlock c) {

    ListUtil.add(children, c);
  }

  abstract void writeTo(final RecordWriter out);

  abstract void writeLines(final String[] lines);
}
