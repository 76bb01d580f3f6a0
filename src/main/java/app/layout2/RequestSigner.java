package app.layout2;

import java.util.Map;

/**
 * Signs the requests HttpRestClient sends and checks the replies it gets: the request (the URL of
 * a GET, the body of a POST) is signed into headers, and a reply's "signature" header must equal
 * computeSignature of the reply bytes followed by the nonce.
 */
interface RequestSigner
{
  /**
   * Adds the signature of the request to the headers; for a GET the signer may also append
   * parameters to the URL being built.
   */
  void sign(StringBuilder request, Map<String, String> headers);

  /**
   * The signature the server computes over the given bytes, in the form of the "signature"
   * header.
   */
  String computeSignature(byte[] data);
}
