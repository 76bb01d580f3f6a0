/*
 * Holds a resource's fields, all starting as null or false; the constructor flag goes straight to
 * ResourceItem.
 */
package app.layout;

class ResourceEntry extends ResourceItem {
 String fileName = null;
 String title = null;
 boolean hidden = false;
 boolean locked = false;
 boolean visible = false;
 boolean printable = false;
 byte[] data = null;
 ImageObject owner = null;

 ResourceEntry(boolean isObjRA) {
   super(isObjRA);

 }
}
