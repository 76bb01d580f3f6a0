/*
 * Defines TripleDES parameter constants, each pairing the algorithm name with a mode and, for ECB
 * and CBC, an optional padding, and runs known-answer tests when the class loads. Static fields
 * initialise in textual order, so the constants exist before the static block runs. That block
 * builds a SelfTestProvider, runs its block-cipher test through createSelfTested, then runs a CMAC
 * test, and only then assigns SELF_TEST and registers it under TRIPLE_DES. createMacProvider
 * depends on that order: each CMAC engine it hands out wraps a new TripleDesEngine taken from
 * SELF_TEST, which has passed the block test when it is created.
 */
package app.core;

public final class FipsTripleDes {
    /**
     * The algorithm name every constant below combines with a mode, and the key under which the
     * self-test source is registered.
     */
    public static final TextValue TRIPLE_DES =
        new TextValue("TripleDES");

    /**
     * ECB and CBC constants come in an unpadded form and padded forms; a padded one passes a
     * PaddingType as the third TextValue argument.
     */
    public static final CipherProvider ECB_NO_PADDING =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.ECB
            )
        );
    public static final CipherProvider ECB_PKCS7 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.ECB,
                PaddingType.PKCS7
            )
        );
    public static final CipherProvider ECB_ISO10126 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.ECB,
                PaddingType.ISO10126_2
            )
        );

    public static final CipherProvider ECB_X923 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.ECB,
                PaddingType.X923
            )
        );

    public static final CipherProvider ECB_ISO7816 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.ECB,
                PaddingType.ISO7816_4
            )
        );

    public static final CipherProvider ECB_TBC =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.ECB,
                PaddingType.TBC
            )
        );

    public static final CipherProvider CBC_NO_PADDING =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC
            )
        );

    public static final CipherProvider CBC_PKCS7 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.PKCS7
            )
        );

    public static final CipherProvider CBC_ISO10126 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.ISO10126_2
            )
        );

    public static final CipherProvider CBC_X923 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.X923
            )
        );

    public static final CipherProvider CBC_ISO7816 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.ISO7816_4
            )
        );

    public static final CipherProvider CBC_TBC =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.TBC
            )
        );

    /**
     * The CS1 to CS3 paddings appear only with CBC here.
     */
    public static final CipherProvider CBC_CS1 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.CS1
            )
        );

    public static final CipherProvider CBC_CS2 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.CS2
            )
        );
    public static final CipherProvider CBC_CS3 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CBC,
                PaddingType.CS3
            )
        );

    /**
     * CFB8, CFB64, OFB64 and CTR take no padding argument.
     */
    public static final CipherProvider CFB8 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CFB8
            )
        );

    public static final CipherProvider CFB64 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CFB64
            )
        );

    public static final CipherProvider OFB64 =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.OFB64
            )
        );

    public static final CipherProvider CTR =
        new CipherProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CTR
            )
        );

    /**
     * Key wrapping uses a WrapProvider rather than a CipherProvider.
     */
    public static final WrapProvider WRAP =
        new WrapProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.WRAP
            )
        );

    public static final CmacProvider CMAC =
        new CmacProvider(
            new TextValue(
                TRIPLE_DES,
                PrimaryEnum.CMAC
            )
        );

    /**
     * Assigned only after both known-answer tests in the static block have run; every CMAC engine
     * from createMacProvider gets its block cipher from here.
     */
    static final AbstractSource<CipherEngine> SELF_TEST;

    static {
        final SelfTestProvider selfTestProvider = new SelfTestProvider();
        // Runs the block-cipher known-answer test once; the engine it returns is not kept.
        selfTestProvider.createSelfTested();
        // Then the CMAC test, which builds its own engines through createSelfTested, so each
        // engine it uses passes the block test first.
        runSelfTest(selfTestProvider);
        SELF_TEST = selfTestProvider;
        // Registration comes last, so the registry receives the source only after both tests have
        // been run.
        ProviderRegistry.register(
            TRIPLE_DES,
            SELF_TEST
        );
    }

    /**
     * Not instantiable; every member is static.
     */
    private FipsTripleDes() {
    }

    /**
     * Returns a source whose get builds a new CmacEngine on each call, over a freshly tested
     * engine from SELF_TEST. Only CMAC is handled: any other PrimaryEnum throws
     * IllegalArgumentException, and a primary that is not a PrimaryEnum fails the cast with
     * ClassCastException.
     */
    static AbstractSource<ByteStream> createMacProvider(
        final TextValue algorithm
    ) {
        switch ((PrimaryEnum) algorithm.getPrimary()) {
            case CMAC:
                return new AbstractSource<ByteStream>() {
                    private ByteStream createCmac() {
                        return new CmacEngine(
                            SELF_TEST.get()
                        );
                    }

                    @Override
                    public final ByteStream get() {
                        return createCmac();
                    }
                };
            default:
                throw new IllegalArgumentException(
                    "Unknown algorithm passed to" +
                        " FipsTripleDES MAC Provider: " +
                        algorithm
                );
        }
    }

    /**
     * Gives SelfTestRunner a check that computes a CMAC with a 64-bit tag over fixed data and a
     * fixed key, then compares the 8 result bytes with the expected tag in constant time; accepts
     * returns that comparison.
     */
    private static void runSelfTest(
        final SelfTestProvider select
    ) {
        SelfTestRunner.run(TRIPLE_DES, select, new ItemAcceptor<SelfTestProvider>() {
            private boolean check(
                final SelfTestProvider provider
            ) {
                final byte[] dataBytes =
                    HexCodec2.decodeHex("6bc1bee22e409f96e93d7e117393172a");
                final byte[] macBytes =
                    HexCodec2.decodeHex("c0b9bbee139722ab");
                final ByteStream macIn =
                    new CmacEngine(
                        provider.createSelfTested(),
                        64
                    );
                // The key must be attached before any data is written; read then puts the 8-byte
                // tag at offset 0 of result.
                macIn.attach(new CipherKey(
                        HexCodec2.decodeHex(
                            "0102020404070708080b0b0d0d0e0e101013131515161619"
                        )
                    )
                );
                macIn.write(dataBytes, 0, dataBytes.length);
                final byte[] result = new byte[8];
                macIn.read(result, 0);
                return ArrayClear.equalsConstantTime(result, macBytes);
            }

            @Override
            public final boolean accepts(final SelfTestProvider item) {
                return check(item);
            }
        });
    }

    /**
     * Parameter object for the CMAC mode; the package constructor leaves key null and takes the
     * MAC size from MacSizeCalculator, passing 64.
     */
    public static final class CmacProvider
        extends SourceHolder
        implements BytesParameters {
        private final byte[] key;
        private final int macSize;

        CmacProvider(final TextValue mode) {
            this(
                mode,
                null,
                MacSizeCalculator.sizeFor(mode, 64)
            );
        }

        private CmacProvider(
            final TextValue mode,
            final byte[] key,
            final int macSize
        ) {
            super(mode);
            this.key = key;
            this.macSize = macSize;

        }

        @Override
        public final byte[] getBytes() {
            return ArrayClear.copyBytes(key);
        }
    }

    /**
     * Source of TripleDesEngine instances, each known-answer tested when it is created; the key
     * and the two one-block texts are statics shared by every test.
     */
    private static final class SelfTestProvider
        extends AbstractSource<CipherEngine> {

        private static final byte[] testKey =
            HexCodec2.decodeHex(
                "0102020404070708080b0b0d0d0e0e101013131515161619"
            );
        private static byte[] plainText =
            HexCodec2.decodeHex("4e6f772069732074");
        private static byte[] cipherText =
            HexCodec2.decodeHex("f7cfbe5e6c38b35a");

        private SelfTestProvider() {
        }

        @Override
        public final CipherEngine get() {
            return createSelfTested();
        }

        /**
         * Encrypts the one-block plaintext with testKey and compares it with cipherText in
         * constant time, then decrypts the result in place with the same key and compares it with
         * plainText. A mismatch in either direction calls FontFailureHandler.fail with a message
         * naming that direction. The returned engine is left initialised for decryption, so a
         * caller that encrypts must call init again.
         */
        public final CipherEngine createSelfTested() {
            final TripleDesEngine selfTest =
                new TripleDesEngine();
            SelfTestRunner.runWithHandler(
                    TRIPLE_DES,
                    selfTest,
                    new FontFailureHandler<CipherEngine>() {
                private void check(final TripleDesEngine item) {
                    // Sized from the plaintext, exactly one 8-byte block.
                    final byte[] out = new byte[SelfTestProvider.plainText.length];
                    final CipherKey key = new CipherKey(
                            SelfTestProvider.testKey
                    );
                    item.init(true, key);
                    item.processBlock(
                            SelfTestProvider.plainText,
                            0,
                            out,
                            0
                    );
                    if (!ArrayClear.equalsConstantTime(
                            SelfTestProvider.cipherText,
                            out
                    )
                    ) {
                        FontFailureHandler.fail("Failed self test on encryption");
                        throw null;
                    }
                    item.init(false, key);
                    // Decrypts in place: the same array is both input and output.
                    item.processBlock(out, 0, out, 0);
                    if (!ArrayClear.equalsConstantTime(
                            SelfTestProvider.plainText,
                            out
                    )
                    ) {
                        FontFailureHandler.fail("Failed self test on decryption");
                        throw null;
                    }
                }

                @Override
                public final void handle(final CipherEngine item) {
                    // The cast relies on the handled item being a TripleDesEngine.
                    check((TripleDesEngine) item);
                }
            });
            return selfTest;
        }
    }

    /**
     * Parameter object for key wrapping; the package constructor sets usesPadding to false.
     */
    public static final class WrapProvider extends SourceHolder {
        private final boolean usesPadding;

        WrapProvider(final TextValue mode) {
            this(mode, false);
        }

        private WrapProvider(
            final TextValue mode,
            final boolean usesPadding
        ) {
            super(mode);
            this.usesPadding = usesPadding;
        }
    }

    /**
     * Parameter object for one mode and padding pair with an optional IV; the package constructor
     * passes a null IV.
     */
    public static final class CipherProvider
        extends SourceHolder
        implements BytesParameters {
        private final byte[] iv;

        CipherProvider(final TextValue mode) {
            this(mode, null);
        }

        /**
         * Checks iv against the mode with a block size of 8 bytes before storing it, so a
         * CipherProvider is never built around an IV that fails that check.
         */
        private CipherProvider(
            final TextValue mode, final byte[] iv
        ) {
            super(mode);
            ((PrimaryEnum) mode.getPrimary()).checkIv(iv, 8);
            this.iv = iv;
        }

        @Override
        public final byte[] getBytes() {
            return ArrayClear.copyBytes(iv);
        }
    }
}
