package app.core;

/**
 * An AlgorithmIdentifier: the algorithm's object identifier and, optionally, its parameters,
 * encoded as SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
public final class AlgorithmSpec extends AbstractEncodable {
    private final ObjectId algorithm;
    private final ResultFactory parameters;

    public AlgorithmSpec(ObjectId algorithm) {
        this(algorithm, null);
    }

    /** parameters may be null, which leaves them out of the encoding. */
    public AlgorithmSpec(ObjectId algorithm, ResultFactory parameters) {
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    private AlgorithmSpec(EncodedReader seq) {
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.algorithm = ObjectId.getInstance(seq.getObjectAt(0));
        this.parameters = seq.size() == 2 ? seq.getObjectAt(1) : null;
    }

    /** The object itself when it is an AlgorithmSpec, else read from its sequence; null stays null. */
    public static AlgorithmSpec getInstance(Object obj) {
        if (obj == null || obj instanceof AlgorithmSpec) {
            return (AlgorithmSpec) obj;
        }
        return new AlgorithmSpec(EncodedReader.getInstance(obj));
    }

    public ObjectId getAlgorithm() {
        return algorithm;
    }

    /** The parameters, or null when the encoding has none. */
    public ResultFactory getParameters() {
        return parameters;
    }

    @Override
    public Asn1Primitive create() {
        ItemList4 v = new ItemList4();
        v.add(algorithm);
        if (parameters != null) {
            v.add(parameters);
        }
        return new CachedLengthSequence(v);
    }
}
