package app.layout;


public class DocumentInfo {
  /**
   * Each instance gets the text of a fresh GUID, so product names differ unless one is set.
   */
  String productName = BuilderResults.asString(Guid.newGuid());
  String version = "1.0.0.0";
  String locale = "en-US";

  int revision = 0;

  DocumentInfo() {
  }

  public String getProductName() {
    return productName;
  }

  public String getLocale() {
    return locale;
  }

  public int getRevision() {
    return revision;
  }

  public String getVersion() {
    return version;
  }

  /**
   * The setters store values without any checks.
   */
  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setRevision(int revision) {
    this.revision = revision;
  }

  public void setVersion(String version) {
    this.version = version;
  }

}
