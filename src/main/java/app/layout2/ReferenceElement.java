/*
 * Container whose first child, a GroupRecord, supplies its shape record.
 */
package app.layout2;

class ReferenceElement extends ContainerNode3 {
  ReferenceElement() {
    super(61443);
  }

  final ShapeRecord getPart() {
    return ((GroupRecord) getChildren().getItem(0)).getRecord();
  }

}
