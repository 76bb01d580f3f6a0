/*
 * Holds namespace URIs for spreadsheet relationships and several main-schema variants as
 * package-wide static strings, which any class in the package can read or reassign.
 */
package app.layout;

class NamespaceUris
{
  static String relationshipsNs = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
  static String spreadsheetMainNs = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
  static String spreadsheetMainNs2006 = "http://schemas.openxmlformats.org/spreadsheetml/2006/5/main";
  static String spreadsheet2009Ns = "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main";
  static String spreadsheet2010Ns = "http://schemas.microsoft.com/office/spreadsheetml/2010/11/main";
}
