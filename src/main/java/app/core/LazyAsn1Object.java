package app.core;

public final class LazyAsn1Object
        extends
        AbstractEncodable{

  private final SetValue encodedValue;
  private jc0 privateKeyCache;
  private oc0 parser;

  public LazyAsn1Object(jc0 v){
    this(v, (byte) 0);
  }

  private LazyAsn1Object(jc0 v, byte unused){
    // Built from a parsed value, the cache is filled at once, so getParsed never reaches parser,
    // which stays null here.
    this.privateKeyCache = v.p();
    this.encodedValue = new EncodedSetValue(
            v.c(false));
  }


  public LazyAsn1Object(
          oc0 curve,
          SetValue parser){
    this(curve, parser.getBytes());
  }

  public LazyAsn1Object(
          oc0 curve,
          byte[] encoding){
    this.parser = curve;
    this.encodedValue = new EncodedSetValue(ArrayClear.copyOf(
            encoding));
  }


  @Override
  public final Asn1Primitive create(){

    return encodedValue;
  }

  // Decodes the point from the stored bytes on first use
  public final synchronized jc0 getParsed(){

    // Only instances built from an encoding parse here. Synchronization makes concurrent first
    // calls parse once and share one cached result.
    if (privateKeyCache == null)
      privateKeyCache = parser.f(encodedValue.getBytes()).p();

    return privateKeyCache;
  }


}
