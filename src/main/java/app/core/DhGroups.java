/*
 * Sets up DH, MQV and DHU agreement entries keyed by ElementKey, and registers known-answer and
 * self tests for them when the class initialises. The static block builds three AbstractSource
 * subclasses whose get calls each register a KAT with SelfTestRunner, then runSelfTests adds one
 * more check under dhKeyAgreement. Every test starts from the fixed pair from createTestKeyPairs
 * and pairs derived from it by deriveEphemeralPair, so results are reproducible. Public singletons
 * wrap the same keys for callers.
 */
package app.core;

import java.math.BigInteger;

public final class DhGroups {
	/**
	 * Static fields initialise in textual order, so the ElementKey fields must stay above the
	 * factories and the static block; the factory and generator constructors read them, and a key
	 * moved below would reach them as null.
	 */
	public static final ElementKey dhKeyAgreement = new ElementKey("DH");
	/**
	 * These three keys share the name "DH" and differ only in DhMode; the KAT registrations use
	 * all three, and the MQV and DHU factories use two of them.
	 */
	private static final ElementKey dhStaticAgreement = new ElementKey("DH", DhMode.DH);
	private static final ElementKey mqvAgreementSpec = new ElementKey("DH", DhMode.MQV);
	private static final ElementKey dhuAgreementSpec = new ElementKey("DH", DhMode.DHU);
	public static final DhKeyPairGeneratorImpl dhKeyPairGenerator = new DhKeyPairGeneratorImpl();
	public static final MqvAgreementFactory mqvAgreement = new MqvAgreementFactory();
	public static final DhuAgreementFactory dhuAgreement = new DhuAgreementFactory();
	static final AbstractSource<DhAgreement> dhKatCheck;
	static final AbstractSource<MqvAgreement> mqvKatCheck;
	static final AbstractSource<DhuAgreement> dhuKatCheck;
	private DhGroups() {
	}
	/**
	 * Gera um par de chaves
	 */
	private static KeyPair createTestKeyPairs() {
		// Every call rebuilds the same hard-coded values, so each KAT sees identical inputs.
		final BigInteger q = new BigInteger("90EAF4D1AF0708B1B612FF35E0A2997EB9E9D263C9CE659528945C0D", 16);
		final BigInteger p = new BigInteger("C196BA05AC29E1F9C3C72D56DFFC6154A033F1477AC88EC37F09BE6C5BB95F51" +
				"C296DD20D1A28A067CCC4D4316A4BD1DCA55ED1066D438C35AEBAABF57E7DAE428782A95" +
				"ECA1C143DB701FD48533A3C18F0FE23557EA7AE619ECACC7E0B51652A8776D02A425567DE" +
				"D36EABD90CA33A1E8D988F0BBB92D02D1D20290113BB562CE1FC856EEB7CDD92D33EEA6F4" +
				"10859B179E7E789A8F75F645FAE2E136D252BFFAFF89528945C1ABE705A38DBC2D364AADE9" +
				"9BE0D0AAD82E5320121496DC65B3930E38047294FF877831A16D5228418DE8AB275D7D75651" +
				"CEFED65F78AFC3EA7FE4D79B35F62A0402A1117599ADAC7B269A59F353CF450E6982D3B1702D9CA83", 16);
		final BigInteger g = new BigInteger("A59A749A11242C58C894E9E5A91804E8FA0AC64B56288F8D47D51B1EDC4D6544" +
				"4FECA0111D78F35FC9FDD4CB1F1B79A3BA9CBEE83A3F811012503C8117F98E50" +
				"48B089E387AF6949BF8784EBD9EF45876F2E6A5A495BE64B6E770409494B7FEE1" +
				"DBB1E4B2BC2A53D4F893D418B7159592E4FFFDF6969E91D770DAEBD0B5CB14C00" +
				"AD68EC7DC1E5745EA55C706C4A1C5C88964E34D09DEB753AD418C1AD0F4FDFD04" +
				"9A955E5D78491C0B7A2F1575A008CCD727AB376DB6E695515B05BD412F5B8C2F4" +
				"C77EE10DA48ABD53F5DD498927EE7B692BBBCDA2FB23A516C5B4533D73980B2A3" +
				"B60E384ED200AE21B40D273651AD6060C13D97FD69AA13C5611A51B9085", 16);

		BigInteger privateSecret = new BigInteger("800b6be92ff5c56f9ddbd7111c4176aad742e5fed80a33d414067cbb", 16);
		BigInteger publicValue = new BigInteger("76277e7f847626c252c76828a6142b75e92aaa69612c789686686f447d7361f5" +
				"8c54dac02f23a672157a239dedefaeadecdd94b8f581ec086d152517532c2a84" +
				"65983f51a643491ddcc328792c9795674ba630b47f364670432d826e2733bc85" +
				"a666c64e3607d599b125b79ff5a179c88ceee1972d3da80c77c7652b0dc2930f" +
				"0bf81be1a782e27f35f82848ea0e1f2d4ff6d0c6a739bbc61bdb646d1a189a10" +
				"421a76c2942254ec92e7f7d3bec0b6066eb70c9de6be50409e25f7d0e0b93fcc" +
				"08a9f2694253238c6889a909f22b636924e54f6b12392ddf5016633646476b74" +
				"257ffbb486723f1a3167c93f0e577c4e6d3734f4af38153c76850374c067e6c7", 16);

		// The constructor receives p, g, q in that order; later checks read getSubgroupOrder() and
		// getPrime() from it, not these locals.
		DsaDomainParameters dsaDomainParameters = new DsaDomainParameters(p, g, q);
		// The public value goes into a PrivateKeyParams and the secret into a PrivateKeyParams2;
		// the callers' casts tell the two apart by these classes.
		PrivateKeyParams publicKey = new PrivateKeyParams(publicValue, dsaDomainParameters);
		PrivateKeyParams2 privateKey = new PrivateKeyParams2(privateSecret, dsaDomainParameters);
		return new KeyPair(publicKey, privateKey);
	}
	private static void runSelfTests() {
		// Registered after the three KATs, under the general dhKeyAgreement key rather than a mode
		// key.
		SelfTestRunner.registerSelfTest(dhKeyAgreement, new FfSelfTest(dhKeyAgreement) {

			@Override
			final void run() {
				KeyPair keyPair = createTestKeyPairs();
				// These casts expect getPublicKey to yield the secret-holding PrivateKeyParams2
				// and getPrivateKey the PrivateKeyParams; any other arrangement throws
				// ClassCastException.
				PrivateKeyParams2 x = (PrivateKeyParams2)keyPair.getPublicKey();
				PrivateKeyParams y = (PrivateKeyParams)keyPair.getPrivateKey();
				// Recomputes the public value as getSubgroupOrder() raised to the secret modulo
				// getPrime(); BigInteger.equals compares numerically, so leading zero bytes play
				// no part.
				BigInteger computedY = x.getSettings().getSubgroupOrder().modPow(x.getSecret(), x.getSettings().getPrime());
				if (!y.getSecret().equals(computedY))
					fail("FF primitive 'Z' computation failed");
			}
		});
	}
	/**
	 * Builds a second key pair over the same domain parameters, derived from the given pair's secret.
	 */
	private static KeyPair deriveEphemeralPair(KeyPair staticKeyPair) {
		PrivateKeyParams2 staticPrivKey = (PrivateKeyParams2)staticKeyPair.getPublicKey();
		// The derived pair reuses the same DsaDomainParameters object as the static pair.
		DsaDomainParameters dom = staticPrivKey.getSettings();
		BigInteger x = staticPrivKey.getSecret().multiply(BigInteger.valueOf(7L));
		// For any positive secret s, 7s mod s is 0, which is below 2, so the fixed constant below
		// becomes the private value and every call returns equal pairs; a zero or negative secret
		// makes mod throw ArithmeticException.
		x = x.mod(staticPrivKey.getSecret());
		if (x.compareTo(BigInteger.valueOf(2L)) < 0)
			x = new BigInteger("0102030405060708090a0b0c0d0e0f101112131415161718", 16);
		PrivateKeyParams2 ephPrivKey = new PrivateKeyParams2(x, dom);
		// Computed the same way as the self test's check, so the derived pair would pass that
		// check.
		BigInteger y = dom.getSubgroupOrder().modPow(x, dom.getPrime());
		PrivateKeyParams ephPubKey = new PrivateKeyParams(y, dom);
		return new KeyPair(ephPubKey, ephPrivKey);
	}
	
	static {
		dhKatCheck = new DhKatCheck();
		mqvKatCheck = new MqvKatCheck();
		dhuKatCheck = new DhuKatCheck();
		// Each get call registers a KAT with SelfTestRunner. The returned agreement is
		// not kept here.
		dhKatCheck.get();
		mqvKatCheck.get();
		dhuKatCheck.get();
		runSelfTests();
	}
	/**
	 * get creates a fresh DhuAgreement, registers it with SelfTestRunner under dhuAgreementSpec
	 * together with a handler that runs checkKat, and returns it.
	 */
	private static final class DhuKatCheck extends AbstractSource {
		final static byte[] expectedBytes;
		@Override
		public final Object get() {
			return createDhuAgreement();
		}
		private DhuAgreement createDhuAgreement() {
			ElementKey spec = dhuAgreementSpec;
			DhuAgreement veKat = new DhuAgreement();
			SelfTestRunner.registerKat(spec, veKat, new FontFailureHandler() {
				private static void checkKat(DhuAgreement agreement) {
					KeyPair staticKeyPair = createTestKeyPairs();
					KeyPair staticEphemPair = deriveEphemeralPair(staticKeyPair);
					// Equal to the pair above, since both come from the same static pair through
					// the deterministic deriveEphemeralPair.
					KeyPair remoteEphemKeyPair = deriveEphemeralPair(staticKeyPair);
					PrivateKeyParams2 localStaticPrivKey = (PrivateKeyParams2)staticKeyPair.getPublicKey();
					// Local and remote static keys are the same object, so the agreement acts as
					// both parties.
					PrivateKeyParams2 remoteStaticPrivKey = (PrivateKeyParams2)staticKeyPair.getPublicKey();
					KeyAgreementPair2 kap = new KeyAgreementPair2(localStaticPrivKey, remoteStaticPrivKey);
					// init must come before calculate: the static keys go to init and the derived
					// public values to calculate.
					agreement.init(kap);
					PrivateKeyParams keyParam1 = (PrivateKeyParams)staticEphemPair.getPrivateKey();
					PrivateKeyParams keyParam2 = (PrivateKeyParams)remoteEphemKeyPair.getPrivateKey();
					KeyAgreementPair ekap = new KeyAgreementPair(keyParam1, keyParam2);
					byte[] result = agreement.calculate(ekap);
					// Compared as byte arrays here, unlike the MQV and DH checks, which compare
					// BigInteger values.
					if (!ArrayClear.areEqual(expectedBytes, result)) {
						fail("KAT DH DHU agreement not verified");
					}
				}

				@Override
				final void handle(Object point) {
					// Whatever object arrives is cast to DhuAgreement; anything else throws
					// ClassCastException.
					checkKat((DhuAgreement)point);
				}
			});
			return veKat;
		}
		
		static {
			// This hex is the DH check's expected value written twice; it is decoded once when the
			// nested class initialises.
			String hexData = "8b2ba83764fc961a7aeb335d67aa206c1013be9127e2d37a43fa7fff45dd13d4" +
					"699173a727f4fc88b66d5f53c8848667c090adb2879501d1f7fe53b430beb220" +
					"b6cce85c5bff74c61b16dbc788ab1459eec1b6f03455862324210e72f7e1f01a" +
					"55f464bbd996267d3693cdc61053d87a17cb93f6e5079188377db48774bc9232" +
					"552440471218ec2834e0e29fcdba7e0b7caf9a8f679c4e4382f83f66f8a4dd61" +
					"cc5d91d15440f10a0f76c3e3a495e7cc53993ba7fb3231310c79e2b587a10074" +
					"030f158a560e85c89642da9c883f78947116d8ea0d94bfe77c6fb07a7fca8c52" +
					"4827f5779aa7f5428fec0d282f8aca22dd1d47ed61eb6584b5444c5344ab716e" +
					"8b2ba83764fc961a7aeb335d67aa206c1013be9127e2d37a43fa7fff45dd13d4" +
					"699173a727f4fc88b66d5f53c8848667c090adb2879501d1f7fe53b430beb220" +
					"b6cce85c5bff74c61b16dbc788ab1459eec1b6f03455862324210e72f7e1f01a" +
					"55f464bbd996267d3693cdc61053d87a17cb93f6e5079188377db48774bc9232" +
					"552440471218ec2834e0e29fcdba7e0b7caf9a8f679c4e4382f83f66f8a4dd61" +
					"cc5d91d15440f10a0f76c3e3a495e7cc53993ba7fb3231310c79e2b587a10074" +
					"030f158a560e85c89642da9c883f78947116d8ea0d94bfe77c6fb07a7fca8c52" +
					"4827f5779aa7f5428fec0d282f8aca22dd1d47ed61eb6584b5444c5344ab716e";
			expectedBytes = HexCodec2.decodeHex(hexData);
		}
		
	}
	/**
	 * Same registration pattern as DhuKatCheck under mqvAgreementSpec, but the keys go in
	 * PrivateKeyPair and EphemeralKeyPair and the result is a BigInteger.
	 */
	private static final class MqvKatCheck extends AbstractSource {
		final static BigInteger expectedValue;
		@Override
		public final Object get() {
			return createMqvAgreement();
		}
		private MqvAgreement createMqvAgreement() {
			ElementKey spec = mqvAgreementSpec;
			MqvAgreement veKat = new MqvAgreement();
			SelfTestRunner.registerKat(spec, veKat, new FontFailureHandler() {
				private static void checkKat(MqvAgreement agreement) {
					KeyPair staticKeyPair = createTestKeyPairs();
					KeyPair staticEphemPair = deriveEphemeralPair(staticKeyPair);
					KeyPair remoteEphemKeyPair = deriveEphemeralPair(staticKeyPair);
					PrivateKeyParams2 localStaticPrivKey = (PrivateKeyParams2)staticKeyPair.getPublicKey();
					PrivateKeyParams2 remoteStaticPrivKey = (PrivateKeyParams2)staticKeyPair.getPublicKey();
					PrivateKeyPair kap = new PrivateKeyPair(localStaticPrivKey, remoteStaticPrivKey);
					agreement.init(kap);
					PrivateKeyParams keyParam1 = (PrivateKeyParams)staticEphemPair.getPrivateKey();
					PrivateKeyParams keyParam2 = (PrivateKeyParams)remoteEphemKeyPair.getPrivateKey();
					EphemeralKeyPair ekap = new EphemeralKeyPair(keyParam1, keyParam2);
					BigInteger result = agreement.calculate(ekap);
					if (!expectedValue.equals(result)) {
						fail("KAT DH MQV agreement not verified");
					}
				}

				@Override
				final void handle(Object point) {
					checkKat((MqvAgreement)point);
				}
			});
			return veKat;
		}
		
		static {
			String hexData = "52b800582b28e89d8ee581014ea4a1bc59cc3cc202562788ac40cbf9b1b11657" +
					"019b556f112ecc9404b1de17630edcd0b8f9f4075e39624e94074b5060d3e699" +
					"f726873b16e6ec49bdf689bcc275477da4170c7bbe93bfd5bc32a9556311d3f5" +
					"4d0e534118363deda2e3d25b6213b3d01f218c3f1d237967d128cd5a0f0caca8" +
					"e287fd599d48ce297c8d92a4b7b2d95950a8ddb0e86e7b9bdc6abab91f758613" +
					"762d185b2a5f516434f96c1bcba67f47bb780ade54dfa6a4f6a8d130aca76f9b" +
					"28d77ef5eae1e254e5b61526b8c0fecf11b22e8630ebdd5e95f3902954526bd9" +
					"9eb8735263855b5f4d1ea32f6a0d2895ed292e9bb17a07ba1742a1619f4d95c9";
			// Radix-16 parsing yields a non-negative value, so the computed result must match it
			// as a positive number.
			expectedValue = new BigInteger(hexData, 16);
		}
	}
	/**
	 * Registers under dhStaticAgreement and needs only one derived pair, unlike the MQV and DHU
	 * checks.
	 */
	private static final class DhKatCheck extends AbstractSource {
		final static BigInteger expectedValue;
		@Override
		public final Object get() {
			return createDhAgreement();
		}
		private DhAgreement createDhAgreement() {
			ElementKey spec = dhStaticAgreement;
			DhAgreement veKat = new DhAgreement();
			SelfTestRunner.registerKat(spec, veKat, new FontFailureHandler() {
				private static void checkKat(DhAgreement agreement) {
					KeyPair staticKeyPair = createTestKeyPairs();
					KeyPair ephemeralKeyPair = deriveEphemeralPair(staticKeyPair);
					// init takes the static pair's secret-holding key, and calculate takes the
					// derived pair's public-value key.
					agreement.init(staticKeyPair.getPublicKey());
					BigInteger result = agreement.calculate(ephemeralKeyPair.getPrivateKey());
					if (!expectedValue.equals(result)) {
						fail("KAT DH agreement not verified");
					}
				}

				@Override
				final void handle(Object point) {
					checkKat((DhAgreement)point);
				}
			});
			return veKat;
		}
		
		static {
			String hexData = "8b2ba83764fc961a7aeb335d67aa206c1013be9127e2d37a43fa7fff45dd13d4" +
					"699173a727f4fc88b66d5f53c8848667c090adb2879501d1f7fe53b430beb220" +
					"b6cce85c5bff74c61b16dbc788ab1459eec1b6f03455862324210e72f7e1f01a" +
					"55f464bbd996267d3693cdc61053d87a17cb93f6e5079188377db48774bc9232" +
					"552440471218ec2834e0e29fcdba7e0b7caf9a8f679c4e4382f83f66f8a4dd61" +
					"cc5d91d15440f10a0f76c3e3a495e7cc53993ba7fb3231310c79e2b587a10074" +
					"030f158a560e85c89642da9c883f78947116d8ea0d94bfe77c6fb07a7fca8c52" +
					"4827f5779aa7f5428fec0d282f8aca22dd1d47ed61eb6584b5444c5344ab716e";
			expectedValue = new BigInteger(hexData, 16);
		}
	}
	/**
	 * Package-private constructors leave the public static fields as the only instances; each
	 * binds its SourceHolder to one mode key.
	 */
	public static final class DhuAgreementFactory extends SourceHolder {
		DhuAgreementFactory() {
			super(dhuAgreementSpec);
		}
	}
	public static final class MqvAgreementFactory extends SourceHolder {
		MqvAgreementFactory() {
			super(mqvAgreementSpec);
		}
	}
	public static final class DhKeyPairGeneratorImpl extends TextRunContext {

		DhKeyPairGeneratorImpl() {
			// Bound to the general dhKeyAgreement key, with null passed as the second argument.
			super(dhKeyAgreement, null);
		}
	}
	/**
	 * Only tells apart the three ElementKeys that share the name "DH".
	 */
	private enum DhMode {
		DH,
		MQV,
		DHU;
	}
}
