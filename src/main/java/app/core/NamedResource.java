/*
 * Extends ContentHolder with family, subfamily and full name getters.
 */
package app.core;

public interface NamedResource extends ContentHolder {
   String getFamilyName();

   String getSubfamilyName();

   String getName();
}
