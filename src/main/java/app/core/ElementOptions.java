/*
 * A mutable options holder for an element or document node: identifiers, names, URIs, encoding,
 * XML version, a value, three style dates and a string-keyed map of extra entries. It has no logic
 * beyond its constructor defaults.
 */
package app.core;

public final class ElementOptions {
   private String publicId;
   private String systemId;
   private String name;
   private String prefix;
   private String qualifiedName;
   private String namespaceUri;
   private String baseUri;
   private String encodingName;
   private String xmlVersion;
   private String value;
   private CalendarDate startStyle;
   private CalendarDate endStyle;
   private CalendarDate fillStyle;
   private StringKeyedMap<Object> entries;

   public ElementOptions() {
      // The three styles start as CalendarDate.NONE rather than null. All string fields start as
      // null.
      this.startStyle = this.endStyle = this.fillStyle = CalendarDate.NONE;
      // Each instance gets its own entries map, created with the false flag.
      this.entries = new StringKeyedMap<>(false);
   }

   public final void setPublicId(String publicId) {
      this.publicId = publicId;
   }

   public final String getPrefix() {
      return this.prefix;
   }

   public final String getValue() {
      return this.value;
   }

   public final String getBaseUri() {
      return this.baseUri;
   }

   public final String getNamespaceUri() {
      return this.namespaceUri;
   }

   public final String getName() {
      return this.name;
   }

   public final String getSystemId() {
      return this.systemId;
   }

   public final void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public final void setValue(String value) {
      this.value = value;
   }

   public final void setBaseUri(String baseUri) {
      this.baseUri = baseUri;
   }

   public final void setNamespaceUri(String namespaceUri) {
      this.namespaceUri = namespaceUri;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final void setSystemId(String systemId) {
      this.systemId = systemId;
   }

   /**
    * Returns the field itself, so entries that callers add or remove change this instance.
    */
   public final StringKeyedMap<Object> getEntries() {
      return this.entries;
   }

   public final CalendarDate getFillStyle() {
      return this.fillStyle;
   }

   public final CalendarDate getEndStyle() {
      return this.endStyle;
   }

   public final CalendarDate getStartStyle() {
      return this.startStyle;
   }

   public final String getXmlVersion() {
      return this.xmlVersion;
   }

   public final String getEncodingName() {
      return this.encodingName;
   }

   public final String getQualifiedName() {
      return this.qualifiedName;
   }

   public final String getPublicId() {
      return this.publicId;
   }

   /**
    * Any value is stored as given, including null, which replaces the NONE default.
    */
   public final void setFillStyle(CalendarDate fillStyle) {
      this.fillStyle = fillStyle;
   }

   public final void setEndStyle(CalendarDate endStyle) {
      this.endStyle = endStyle;
   }

   public final void setStartStyle(CalendarDate startStyle) {
      this.startStyle = startStyle;
   }

   public final void setXmlVersion(String xmlVersion) {
      this.xmlVersion = xmlVersion;
   }

   public final void setEncodingName(String encodingName) {
      this.encodingName = encodingName;
   }

   public final void setQualifiedName(String qualifiedName) {
      this.qualifiedName = qualifiedName;
   }
}
