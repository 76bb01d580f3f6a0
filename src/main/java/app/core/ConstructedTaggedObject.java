package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ConstructedTaggedObject extends ExternalObject {
    public ConstructedTaggedObject(ObjectIdentifier policyQualifierId, IntegerValue augmentedGeneralName, Asn1Primitive crlDistPoint, int type, Asn1Primitive issuerDomainPolicy) {
        super(policyQualifierId, augmentedGeneralName, crlDistPoint, type, issuerDomainPolicy);
    }

    @Override
    final void writeValue(DerOutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Asn1Sequence logEntryId = this.directReference;
        if (logEntryId != null) {
            bOut.write(logEntryId.getEncodedWith("DER"));
        }
        Asn1Sequence policyQualifiers = this.indirectReference;
        if (policyQualifiers != null) {
            bOut.write(policyQualifiers.getEncodedWith("DER"));
        }
        Asn1Sequence certificatePolicies = this.descriptor;
        if (certificatePolicies != null) {
            bOut.write(certificatePolicies.getEncodedWith("DER"));
        }
        bOut.write(new TaggedObject(true, this.encoding, this.content).getEncodedWith("DER"));
        // Constructed form (0x20) of universal tag 8
        out.writeTagged(32, 8, bOut.toByteArray());
    }
}
