/*
 * Holds the EC algorithm identifiers and the known-answer checks that gate use of the EC engines.
 * Class initialization builds every identifier, runs the ECDSA check once and registers a
 * primitive check under the "EC" name. That check compares a fixed P-256 point with the generator
 * times a fixed scalar. Each check holder's get builds a new engine and passes it to
 * SelfTestRunner.run with a handler that exercises it against fixed keys. The engine is returned
 * only after that call. Test keys come from newTestKeyPair, and deriveKeyPair turns them into a
 * second, related pair. ensureEnabled refuses all EC use when the disabling security property is
 * set.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;

public final class EcParameters
{
    /**
     * Offset added to the test private scalar in deriveKeyPair to get a second scalar on the same
     * curve.
     */
    private static final BigInteger seedOffset;

    /**
     * Plain "EC" key with no EcAlgorithm tag; every self-test in this class runs under it.
     */
    public static final ElementKey ecName;
    private static final ElementKey ecmqv;
    private static final ElementKey eccdhu;

    /**
     * Public identifiers callers pass to the factories; each wraps an ElementKey tagged with its
     * EcAlgorithm value.
     */
    public static final EcdsaAlgorithm ecdsa;
    public static final EcdhAgreement ecdh;
    public static final EcdhAgreement eccdh;
    public static final EcMqvAlgorithm ecMqvAlgorithm;
    public static final EcCdhuAlgorithm ecCdhuAlgorithm;

    /**
     * None of these holders caches anything: each get call creates a fresh engine and runs its
     * known-answer check before returning it.
     */
    private static final AbstractSource<EcdsaSigner> ecdsaKatHolder;
    private static final AbstractSource<EcCdhKeyAgreement> ecdhKatHolder;
    private static final AbstractSource<EcdhKeyAgreement> eccdhKatHolder;
    private static final AbstractSource<EcMqvAgreement> ecmqvKatHolder;
    private static final AbstractSource<EcCdhuAgreement> ecCdhuKatHolder;

    static
    {
        seedOffset = new BigInteger("deadbeef", 16);

        ecName = new ElementKey("EC");
        ecmqv = new ElementKey("ECMQV", EcAlgorithm.ECMQV);
        eccdhu = new ElementKey("ECCDHU", EcAlgorithm.ECCDHU);
        ecdsa = new EcdsaAlgorithm(new ElementKey("ECDSA", EcAlgorithm.ECDSA), ParamDefaults.DEFAULT.value);
        ecdh = new EcdhAgreement(new ElementKey("ECDH", EcAlgorithm.ECDH));
        eccdh = new EcdhAgreement(new ElementKey("ECCDH", EcAlgorithm.ECCDH));
        ecMqvAlgorithm = new EcMqvAlgorithm();
        ecCdhuAlgorithm = new EcCdhuAlgorithm();

        ecdsaKatHolder = new EcdsaKat();
        ecdhKatHolder = new EcCdhKat();
        eccdhKatHolder = new EcdhKat();
        ecmqvKatHolder = new EcMqvKat();
        ecCdhuKatHolder = new EcCdhuKat();

        // Runs the ECDSA known-answer check during class initialization, so it happens when the
        // class is first loaded, before any factory call.
        ecdsaKatHolder.get();

        runPrimitiveCheck();
    }

    private EcParameters()
    {

    }

    /**
     * Curve-based domain parameters get the EcCurveDomainParams wrapper; any other
     * DomainParameters gets the generic EcDomainParams.
     */
    private static EcDomainParams wrapDomain(DomainParameters params)
    {
        if (params instanceof EcDomainParameters)
        {
            return new EcCurveDomainParams((EcDomainParameters)params);
        }

        return new EcDomainParams(params);
    }

    /**
     * Called from the EcdsaSignerProvider constructor, so building a provider fails once EC has
     * been disabled.
     */
    static void ensureEnabled()
    {
        checkNotDisabled();
    }

    private static void runPrimitiveCheck()
    {
        // The registered check rebuilds the P-256 domain, multiplies its generator by the fixed
        // scalar and decodes the fixed compressed point. It calls fail unless both give the same
        // point.
        SelfTestRunner.register(ecName, new FfSelfTest(ecName)
        {
            @Override
            final void run()
            {
                X9ECParameters entry = NISTNamedCurves.getByName("P-256");
                DomainParameters domain = new DomainParameters(entry.getCurve(), entry.getG(), entry.getN(), entry.getH(), entry.getSeed());
                BigInteger k = new BigInteger("20186677036482506117540275567393538695075300175221296989956723148347484984008");

                if (!domain.getCurve().decodePoint(HexCodec2.decodeHex("03596375E6CE57E0F20294FC46BDFCFD19A39F8161B58695B3EC5B3D16427C274D")).equals(domain.getGenerator2().multiply(k)))
                {
                    fail("EC primitive 'Z' computation failed");
                    throw null;
                }
            }
        });
    }

    private static void checkNotDisabled()
    {
        // Throws UnsupportedOperationException as soon as the property is enabled; otherwise
        // nothing happens.
        if (SecurityProperties.isPropertyEnabled("org.bouncycastle.ec.disable"))
        {
            throw new UnsupportedOperationException("EC has been disabled by setting \"org.bouncycastle.ec.disable\"");
        }
    }

    /**
     * Builds a P-256 pair from a fixed private scalar and the fixed compressed public point. The
     * primitive check expects G times that scalar to equal this point.
     */
    private static KeyPair newTestKeyPair()
    {
        X9ECParameters entry = NISTNamedCurves.getByName("P-256");
        EcDomainParams params = new EcDomainParams(new DomainParameters(entry.getCurve(), entry.getG(), entry.getN(), entry.getH(), entry.getSeed()));
        EcPrivateKey privateKey = new EcPrivateKey(new BigInteger("20186677036482506117540275567393538695075300175221296989956723148347484984008"), params);
        EcPublicKey publicKey = new EcPublicKey(params.getCurve().decodePoint(HexCodec2.decodeHex("03596375E6CE57E0F20294FC46BDFCFD19A39F8161B58695B3EC5B3D16427C274D")), params);

        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Makes a second pair by shifting the scalar: d' = (d + seedOffset) mod n, and the public
     * point is recomputed as G·d' so both halves match. With toy numbers n = 7, offset 3 and d =
     * 4: (4 + 3) mod 7 = 0, so the zero branch gives 3.
     */
    private static KeyPair deriveKeyPair(KeyPair testKp)
    {
        // Takes the pair's EcPrivateKey; its domain supplies both the order for the reduction and
        // the generator.
        EcPrivateKey privateKey = (EcPrivateKey)testKp.getPublicKey();
        EcDomainParams params = privateKey.getParameters();

        BigInteger d = privateKey.getValue();

        d = d.add(seedOffset).mod(params.getOrder());

        // After reduction only zero can be below one, and zero is not a usable scalar, so it is
        // replaced by seedOffset itself.
        if (d.compareTo(BigIntConstants.ONE) < 0)
        {
            d = d.add(seedOffset);
        }

        EcPrivateKey testPrivateKey = new EcPrivateKey(d, params);
        EcPublicKey testPublicKey = new EcPublicKey(params.getGenerator().multiply(d), params);

        return new KeyPair(testPublicKey, testPrivateKey);
    }

    private static final class EcCdhKat extends AbstractSource
    {
        static BigInteger expectedSecret = new BigInteger("cad0f87ad2c0f1eca19ff869d155386a2e955b3055797c1d1eea7c9d1df12f46", 16);

        private EcCdhKeyAgreement computeKat()
        {
            ElementKey name = EcParameters.ecName;
            EcCdhKeyAgreement result = new EcCdhKeyAgreement();
            // SelfTestRunner.run hands result to the handler, so the engine returned is the same
            // instance the check ran on.
            SelfTestRunner.run(name, result, new FontFailureHandler()
            {
                private static void checkKat(EcCdhKeyAgreement exec)
                {
                    KeyPair kp = newTestKeyPair();
                    KeyPair kpA = deriveKeyPair(kp);

                    // One side uses the test pair's key and the other the derived private key; the
                    // computed secret must equal the fixed expected value exactly.
                    exec.setKeyPair(kp.getPublicKey());

                    BigInteger sA = exec.computeSharedSecret(kpA.getPrivateKey());

                    if (!EcCdhKat.expectedSecret.equals(sA))
                    {
                        fail("KAT ECDH agreement not verified");
                        throw null;
                    }
                }

                @Override
                final void handle(Object instance)
                {
                    checkKat((EcCdhKeyAgreement)instance);
                }
            });

            return result;
        }

        @Override
        public final Object get()
        {
            return computeKat();
        }
    }

    private static final class EcdhKat extends AbstractSource
    {
        /**
         * The same value as EcCdhKat expects, since both agreements run on identical inputs.
         */
        static final BigInteger expectedSecret = new BigInteger("cad0f87ad2c0f1eca19ff869d155386a2e955b3055797c1d1eea7c9d1df12f46", 16);

        private EcdhKeyAgreement computeKat()
        {
            ElementKey name = EcParameters.ecName;

            EcdhKeyAgreement result = new EcdhKeyAgreement();

            SelfTestRunner.run(name, result, new FontFailureHandler()
            {
                private static void checkKat(EcdhKeyAgreement exec)
                {
                    KeyPair kp = newTestKeyPair();
                    KeyPair kpA = deriveKeyPair(kp);

                    exec.setKeyPair(kp.getPublicKey());

                    BigInteger sV = exec.computeSharedSecret(kpA.getPrivateKey());

                    if (!EcdhKat.expectedSecret.equals(sV))
                    {
                        fail("KAT ECDH agreement not verified");
                        throw null;
                    }
                }

                @Override
                final void handle(Object instance)
                {
                    checkKat((EcdhKeyAgreement)instance);
                }
            });

            return result;
        }

        @Override
        public final Object get()
        {
            return computeKat();
        }
    }

    private static final class EcMqvKat extends AbstractSource
    {
        static final BigInteger expectedSecret = new BigInteger("8cac0adaa85613b0a8e6b934aaf86ae4273b0675eed8e371152c4e759daeaded", 16);

        private EcMqvAgreement computeKat()
        {
            ElementKey name = EcParameters.ecName;

            EcMqvAgreement result = new EcMqvAgreement();

            SelfTestRunner.run(name, result, new FontFailureHandler()
            {
                private static void checkKat(EcMqvAgreement exec)
                {
                    // deriveKeyPair is deterministic, so kp1 and kp2 hold the same keys; both
                    // ephemeral slots below get equal points.
                    KeyPair testKp = newTestKeyPair();
                    KeyPair kp1 = deriveKeyPair(testKp);
                    KeyPair kp2 = deriveKeyPair(testKp);

                    // The static pair gets the same key object in both positions.
                    exec.init(new KeyAgreementPair3((EcPrivateKey)testKp.getPublicKey(), (EcPrivateKey)testKp.getPublicKey()));

                    BigInteger secret = exec.calculateAgreement(new StaticEphemeralKeys((EcPublicKey)kp1.getPrivateKey(), (EcPublicKey)kp2.getPrivateKey()));

                    if (!EcMqvKat.expectedSecret.equals(secret))
                    {
                        fail("KAT ECMQV agreement not verified");
                        throw null;
                    }
                }

                @Override
                final void handle(Object instance)
                {
                    checkKat((EcMqvAgreement)instance);
                }
            });

            return result;
        }

        @Override
        public final Object get()
        {
            return computeKat();
        }
    }

    private static final class EcCdhuKat extends AbstractSource
    {
        /**
         * Two copies of the value the ECDH checks expect, joined into one array and compared byte
         * for byte with ArrayClear.areEqual.
         */
        static final byte[] expectedSecret = HexCodec2.decodeHex("cad0f87ad2c0f1eca19ff869d155386a2e955b3055797c1d1eea7c9d1df12f46"
            + "cad0f87ad2c0f1eca19ff869d155386a2e955b3055797c1d1eea7c9d1df12f46");

        private EcCdhuAgreement computeKat()
        {
            ElementKey name = EcParameters.ecName;

            EcCdhuAgreement result = new EcCdhuAgreement();

            SelfTestRunner.run(name, result, new FontFailureHandler()
            {
                private static void checkKat(EcCdhuAgreement exec)
                {
                    KeyPair testKp = newTestKeyPair();
                    KeyPair kp1 = deriveKeyPair(testKp);
                    KeyPair kp2 = deriveKeyPair(testKp);

                    exec.setStaticKeys(new KeyAgreementPair3((EcPrivateKey)testKp.getPublicKey(), (EcPrivateKey)testKp.getPublicKey()));

                    byte[] zV = exec.computeSecret(new EphemeralKeyPair2((EcPublicKey)kp1.getPrivateKey(), (EcPublicKey)kp2.getPrivateKey()));

                    if (!ArrayClear.areEqual(EcCdhuKat.expectedSecret, zV))
                    {
                        fail("KAT ECCDHU agreement not verified");
                        throw null;
                    }
                }

                @Override
                final void handle(Object instance)
                {
                    checkKat((EcCdhuAgreement)instance);
                }
            });

            return result;
        }

        @Override
        public final Object get()
        {
            return computeKat();
        }
    }

    private static final class EcdsaKat extends AbstractSource
    {
        private EcdsaSigner computeSignature()
        {
            ElementKey name = EcParameters.ecName;

            EcdsaSigner result = new EcdsaSigner();

            SelfTestRunner.run(name, result, new FontFailureHandler()
            {
                private static void checkKat(EcdsaSigner sig)
                {
                    KeyPair kp = newTestKeyPair();
                    BigIntegerNumber k = new BigIntegerNumber("72546832179840998877302529996971396893172522460793442785601695562409154906335");

                    byte[] digest = HexCodec2.decodeHex("1BD4ED430B0F384B4E8D458EFF1A8A553286D7AC21CB2F6806172EF5F94A06AD");

                    // RandomWrapper supplies the fixed k, so signing is deterministic. The check
                    // only tests that the signature verifies with the other key of the same pair;
                    // it does not compare r and s with fixed values.
                    sig.init(true, new RandomWrapper(kp.getPublicKey(), k));

                    // The returned array holds r at index 0 and s at index 1, as the verify call
                    // below reads them.
                    BigInteger[] sigs = sig.generateSignature(digest);

                    sig.init(false, kp.getPrivateKey());

                    if (!sig.verify(digest, sigs[0], sigs[1]))
                    {
                        fail("signature fails");
                        throw null;
                    }
                }

                @Override
                final void handle(Object instance)
                {
                    checkKat((EcdsaSigner)instance);
                }
            });

            return result;
        }

        @Override
        public final Object get()
        {
            return computeSignature();
        }
    }

    /**
     * Factory for ECDSA signers; its constructor refuses to run when EC is disabled.
     */
    public static final class EcdsaSignerProvider extends AbstractSafeFactory<EcdsaAlgorithm>
    {
        public EcdsaSignerProvider()
        {
            ensureEnabled();
        }

        public static VectorChartBuilder<EcdsaAlgorithm> createSigner(GlyphSource key, EcdsaAlgorithm algorithm)
        {
            // Each call runs the ECDSA known-answer check again and uses the engine that passed
            // it.
            EcdsaSigner ecdsa = (EcdsaSigner)ecdsaKatHolder.get();

            // A null hash choice falls back to DefaultDigest; otherwise ParamDefaults maps the
            // hash to its digest.
            Digest digest = algorithm.parameters != null ? ParamDefaults.digestFor(algorithm.parameters) : new DefaultDigest();

            // The key must be a Matrix2; any other GlyphSource fails this cast with
            // ClassCastException.
            Matcher2 sourceKey = (Matcher2)key;

            // init(false, ...) puts the engine in verification mode with a public key built from
            // the source key's point and wrapped domain.
            ecdsa.init(false, new EcPublicKey(sourceKey.getPoint(), wrapDomain(sourceKey.getDomain())));

            return new OffsetCell<>(ecdsa, digest, algorithm);
        }
    }

    public static final class EcCdhuAlgorithm extends AbstractEncoding
    {
        EcCdhuAlgorithm()
        {
            super(eccdhu);
        }
    }

    public static final class EcMqvAlgorithm extends AbstractEncoding
    {
        EcMqvAlgorithm()
        {
            super(ecmqv);
        }
    }

    public static final class EcdsaAlgorithm extends AbstractEncoding
    {
        private final HashAlgorithm parameters;

        EcdsaAlgorithm(ElementKey algorithm, HashAlgorithm parameters)
        {
            super(algorithm);

            // A null digest is allowed without a check unless KeyUtil.isProvided() is true; then
            // the TLS null-digest permission must pass SecurityChecks.check.
            if (parameters == null && KeyUtil.isProvided())
            {
                SecurityChecks.check(SecurityPermissions.TLS_NULL_DIGEST_ENABLED);
            }

            this.parameters = parameters;
        }

        /**
         * Returns a new identifier under the same key rather than changing this one, so the
         * null-digest check runs again for the new value.
         */
        public final EcdsaAlgorithm withParameters(HashAlgorithm parameters)
        {
            return new EcdsaAlgorithm(this.getSource(), parameters);
        }
    }

    public static final class EcdhAgreement extends TextRunContext
    {
        EcdhAgreement(ElementKey algorithm)
        {
            // Passes null as the second argument to TextRunContext for every ECDH variant.
            super(algorithm, null);
        }
    }

    /**
     * Tags attached to the ElementKeys built in the static initializer.
     */
    private enum EcAlgorithm
    {
        ECDSA, ECDH, ECCDH, ECMQV, ECCDHU
    }
}
