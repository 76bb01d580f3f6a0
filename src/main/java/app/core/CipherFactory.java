package app.core;

import app.layout2.DocumentException;

public final class CipherFactory {
    public CipherFactory() {
    }

    public static StreamCipher2 createAes(byte[] keyBytes) {
        CipherInput keyObj = new CipherInput(AesSpec.keyType, keyBytes);
        AbstractRecord engine = (new AesSpec.AesEngine()).createCipher(keyObj, AesSpec.defaultParams);
        // Key length in bytes shifted right by 3. For example, a 16-byte key gives 2 and a 32-byte
        // key gives 4.
        int keyLength = keyBytes.length >> 3;
        StreamCipher2 cipher = new StreamCipher2(engine, keyLength);
        return cipher;
    }

    public static StreamCipher2 createAesEcb(byte[] keyBytes) {
        CipherInput key = new CipherInput(AesSpec.keyType, keyBytes);
        AesSpec.AesEngine engine = new AesSpec.AesEngine();
        AbstractRecord spec = engine.createCipherStream(key, AesSpec.defaultParams);
        StreamCipher2 engine2 = new StreamCipher2(spec, keyBytes.length >> 3);
        return engine2;
    }

    /**
     * The block size is fixed at 16. useCipherObject chooses createCipher over createCipherStream.
     */
    public static StreamCipher2 createAesCbc(boolean useCipherObject, byte[] keyBytes, byte[] aesKeySpec) {
        CipherInput key = new CipherInput(AesSpec.keyType, keyBytes);
        var mode = AesSpec.keyMode.createKey(aesKeySpec);
        AesSpec.AesEngine engine = new AesSpec.AesEngine();
        StreamCipher2 engine2 = null;
        if (useCipherObject) {
            AbstractRecord spec = AesSpec.AesEngine.createCipher(key, mode);
            engine2 = new StreamCipher2(spec, 16);
        } else {
            AbstractRecord spec = engine.createCipherStream(key, mode);
            engine2 = new StreamCipher2(spec, 16);
        }
        return engine2;
    }

    public static StreamCipher2 createAesCfb(String currentMode, int blockSize, byte[] keyBytes, byte[] specValue) {
        // The mode name is compared case-insensitively. Any value other than ChainingModeCFB falls
        // back to cbcMode.
        AesSpec.AesKey mode = ("ChainingModeCFB".equalsIgnoreCase(currentMode) ? AesSpec.cfbMode : AesSpec.cbcMode).createKey(specValue);
        CipherInput input = new CipherInput(AesSpec.keyType, keyBytes);
        AesSpec.AesEngine engine = new AesSpec.AesEngine();
        AbstractRecord spec = engine.createCipherStream(input, mode);
        // blockSize is passed through unchecked.
        StreamCipher2 engine2 = new StreamCipher2(spec, blockSize);
        return engine2;
    }

    /**
     * Throws DocumentException whenever CryptoUtil.isEnabled() is true. blowfishInputspec becomes
     * the cipher input, algorithmKeySpec supplies the key parameters, and the block size is 8.
     */
    public static StreamCipher2 createBlowfish(boolean createEncInput, byte[] blowfishInputspec, byte[] algorithmKeySpec) {
        if (CryptoUtil.isEnabled()) {
            throw new DocumentException("An attempt to open an ODT file which uses the Blowfish algorithm. This algorithm is not on the FIPS-approved algorithm list.");
        } else {
            BlowfishSpec.BlowfishKey keyData = (BlowfishSpec.BlowfishKey) BlowfishSpec.keyFactory.createKey(algorithmKeySpec);
            CipherInput keyObj = new CipherInput(BlowfishSpec.keyType, blowfishInputspec);
            BlowfishSpec.BlowfishEngine engine = new BlowfishSpec.BlowfishEngine();
            StreamCipher2 engine2;
            if (createEncInput) {
                AbstractRecord spec = engine.createCipher(keyObj, keyData);
                engine2 = new StreamCipher2(spec, 8);
            } else {
                AbstractRecord spec = engine.createCipherStream(keyObj, keyData);
                engine2 = new StreamCipher2(spec, 8);
            }

            return engine2;
        }
    }
}
