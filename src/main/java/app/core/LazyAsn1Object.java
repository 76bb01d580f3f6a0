/*
 * Holds an EC point's encoding for ASN.1 output along with the decoded point. Built from a point,
 * it keeps the normalized point and its uncompressed encoding. Built from a curve and bytes, it
 * decodes the point only on the first getParsed call.
 */
package app.core;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public final class LazyAsn1Object
        extends
        AbstractEncodable{

  private final SetValue encodedValue;
  private ECPoint privateKeyCache;
  private ECCurve parser;

  public LazyAsn1Object(ECPoint v){
    this(v, (byte) 0);
  }

  private LazyAsn1Object(ECPoint v, byte unused){
    this.privateKeyCache = v.normalize();
    this.encodedValue = new EncodedSetValue(
            v.getEncoded(false));
  }


  public LazyAsn1Object(
          ECCurve curve,
          SetValue parser){
    this(curve, parser.getBytes());
  }

  public LazyAsn1Object(
          ECCurve curve,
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
  public final synchronized ECPoint getParsed(){

    // The curve is null only for point-built objects, whose cache is already set, so this decode
    // always has a curve.
    if (privateKeyCache == null)
      privateKeyCache = parser.decodePoint(encodedValue.getBytes()).normalize();

    return privateKeyCache;
  }


}
