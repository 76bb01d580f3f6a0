/*
 * Exposes a reference string and a description string for an item.
 */
package app.core;

interface Labeled {


  java.lang.String getReference();

   java.lang.String getDescription();

}
