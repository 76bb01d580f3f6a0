/*
 * Plain holder of a reference's type id, store name, version and store type.
 */
package app.layout;

class ReferenceData {
    int typeId;
    String storeName;
    int version;
    int storeType;
}
