/*
 * Supplies DSA verifiers. A holder builds a DsaEngine and runs a known-answer sign-and-verify
 * self-test on it, and the static initializer triggers this once at class load, so a failing test
 * shows up immediately. VerifierFactory.createVerifier gets an engine from that holder and chooses
 * a digest from the DsaParameters, using a default digest when none is set. It then initialises
 * the engine for verification with the public key's value and domain parameters and wraps engine,
 * digest and parameters together. In strict mode a null hash must pass a permission check, and
 * only key sizes of 1024, 2048 or 3072 bits are accepted.
 */
package app.core;

import java.math.BigInteger;

public final class DsaSupport {
   public static final ElementKey algorithm = new ElementKey("DSA");
   public static final DsaSupport.DsaParameters defaultParams = new DsaSupport.DsaParameters();
   /**
    * Holds the self-testing holder, whose get builds a new engine on every call.
    */
   private static final AbstractSource<DsaEngine> verifierCache;

   static {
      // Runs the self-tested verifier creation once when the class loads.
      AbstractSource<DsaEngine> cache = new DsaSupport.VerifierHolder();
      // The result is discarded; the call is there so the self-test runs when the class loads.
      cache.get();
      verifierCache = cache;
   }

   private DsaSupport() {
   }

   /**
    * Copies the point's three coordinates, in x, y, z order, into the triple used as domain
    * parameters.
    */
   private static BigIntegerTriple toParams(CurvePoint4 point) {
      return new BigIntegerTriple(point.getX(), point.getY(), point.getZ());
   }

   private static final class VerifierHolder extends AbstractSource {
      private VerifierHolder() {
      }

      private DsaEngine createSelfTestVerifier() {
         ElementKey key = DsaSupport.algorithm;
         DsaEngine engine = new DsaEngine();
         // The handler receives the engine and runs the known-answer test on it before the engine
         // is returned.
         SelfTestRunner.run(key, engine, new FontFailureHandler() {
            // Known-answer test: signs a fixed message and verifies the signature.
            private static void verify(DsaEngine engine) {
               BigInteger q = new BigInteger("90EAF4D1AF0708B1B612FF35E0A2997EB9E9D263C9CE659528945C0D", 16);
               BigInteger p = new BigInteger("C196BA05AC29E1F9C3C72D56DFFC6154A033F1477AC88EC37F09BE6C5BB95F51C296DD20D1A28A067CCC4D4316A4BD1DCA55ED1066D438C35AEBAABF57E7DAE428782A95ECA1C143DB701FD48533A3C18F0FE23557EA7AE619ECACC7E0B51652A8776D02A425567DED36EABD90CA33A1E8D988F0BBB92D02D1D20290113BB562CE1FC856EEB7CDD92D33EEA6F410859B179E7E789A8F75F645FAE2E136D252BFFAFF89528945C1ABE705A38DBC2D364AADE99BE0D0AAD82E5320121496DC65B3930E38047294FF877831A16D5228418DE8AB275D7D75651CEFED65F78AFC3EA7FE4D79B35F62A0402A1117599ADAC7B269A59F353CF450E6982D3B1702D9CA83", 16);
               BigInteger g = new BigInteger("A59A749A11242C58C894E9E5A91804E8FA0AC64B56288F8D47D51B1EDC4D65444FECA0111D78F35FC9FDD4CB1F1B79A3BA9CBEE83A3F811012503C8117F98E5048B089E387AF6949BF8784EBD9EF45876F2E6A5A495BE64B6E770409494B7FEE1DBB1E4B2BC2A53D4F893D418B7159592E4FFFDF6969E91D770DAEBD0B5CB14C00AD68EC7DC1E5745EA55C706C4A1C5C88964E34D09DEB753AD418C1AD0F4FDFD049A955E5D78491C0B7A2F1575A008CCD727AB376DB6E695515B05BD412F5B8C2F4C77EE10DA48ABD53F5DD498927EE7B692BBBCDA2FB23A516C5B4533D73980B2A3B60E384ED200AE21B40D273651AD6060C13D97FD69AA13C5611A51B9085", 16);
               ElGamalKeyGenerator keyGenerator = new ElGamalKeyGenerator();
               keyGenerator.init(new EcKeyGenParams(new BigIntegerNumber(HexCodec2.decodeHex("947813B589EDBA642411AD79205E43CE9B859327A4F84CF4B02628DB058A7B22771EA1852903711B")), new BigIntegerTriple(p, q, g)));
               KeyPair keyPair = keyGenerator.generateKeyPair();
               engine.init(true, new RandomWrapper(keyPair.getPublicKey(), new BigNumber(new BigNumber.Literal("735959CC4463B8B440E407EECA8A473BF6A6D1FE657546F67D401F05"), new BigNumber.Bytes(HexCodec2.decodeHex("01020304")))));
               byte[] message = HexCodec2.decodeHex("23097D223405D8228642A477BDA255B32AADBCE4BDA0B3F7E36C9DA7");
               // Signing yields two values, which are passed as the two signature components to
               // verifySignature.
               BigInteger[] signature = engine.generateSignature(message);
               // The same engine is re-initialised for verification, so the test runs both modes
               // on one instance.
               engine.init(false, keyPair.getPrivateKey());
               // A failed verification is reported through FontFailureHandler.fail.
               if(!engine.verifySignature(message, signature[0], signature[1])) {
                  FontFailureHandler.fail("KAT signature not verified");
                  throw null;
               }

            }

            @Override
            final void handle(Object target) {
               verify((DsaEngine)target);
            }
         });
         return engine;
      }

      @Override
      public final Object get() {
         // Each call builds and tests a fresh engine instead of returning a stored one.
         return this.createSelfTestVerifier();
      }
   }

   public static final class DsaParameters extends SourceHolder {
      private final HashAlgorithm params;

      DsaParameters() {
         super(DsaSupport.algorithm);
         // Takes the hash from ParamDefaults.DEFAULT and skips the null check done by the other
         // constructor.
         this.params = ParamDefaults.DEFAULT.value;
      }

      private DsaParameters(HashAlgorithm params) {
         super(DsaSupport.algorithm);
         // A null hash is allowed, but in strict mode it must first pass the TLS null-digest
         // permission check.
         if(params == null && KeyUtil.isStrictMode()) {
            SecurityChecks.check(SecurityPermissions.TLS_NULL_DIGEST_ENABLED);
         }

         this.params = params;
      }

      public static DsaSupport.DsaParameters of(HashAlgorithm params) {
         return new DsaSupport.DsaParameters(params);
      }
   }

   public static final class VerifierFactory extends AbstractSafeFactory<DsaSupport.DsaParameters> {
      public static VectorChartBuilder<DsaSupport.DsaParameters> createVerifier(GlyphSource key, DsaSupport.DsaParameters parameters) {
         DsaEngine engine = (DsaEngine)DsaSupport.verifierCache.get();
         Digest digest;
         if(parameters.params != null) {
            digest = ParamDefaults.digestFor(parameters.params);
         } else {
            digest = new DefaultDigest();
         }

         DsaPublicKey publicKey = (DsaPublicKey)key;
         FontOptions keyParams = new BigIntegerParameter(publicKey.getPublicValue(), DsaSupport.toParams(publicKey.getAlgorithmParameters()));
         // The bit length of the second domain value decides whether the key size is accepted.
         int bitLength = keyParams.getConfig().getSecond().bitLength();
         // Outside strict mode any size passes; in strict mode 2048 passes, while 1536 throws a
         // KeySizeException that names the size.
         if(!KeyUtil.isStrictMode() || bitLength == 1024 || bitLength == 2048 || bitLength == 3072) {
            engine.init(false, keyParams);
            return new OffsetCell<>(engine, digest, parameters);
         } else {
            throw new KeySizeException("Attempt to create verifier with unapproved keysize [" + bitLength + "]", DsaSupport.algorithm);
         }
      }
   }
}
