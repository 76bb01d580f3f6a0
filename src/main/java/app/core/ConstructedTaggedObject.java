/*
 * Writes a DER encoding that holds up to three optional leading elements and then one explicitly
 * tagged value, all wrapped in a single constructed element.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ConstructedTaggedObject extends EncodedContentBase {
    public ConstructedTaggedObject(ObjectIdentifier policyQualifierId, IntegerValue augmentedGeneralName, Asn1Primitive crlDistPoint, int type, Asn1Primitive issuerDomainPolicy) {
        // A non-null identifier is wrapped in an ObjectId; a null one stays null, so its element
        // is left out of the encoding.
        super(policyQualifierId == null ? null : new ObjectId(policyQualifierId), augmentedGeneralName, crlDistPoint, type, issuerDomainPolicy);
    }

    @Override
    final void writeContent(DerOutputStream out) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // Each element that is present is DER-encoded into a temporary buffer in a fixed order:
        // identifier, integer, then the third primitive.
        ObjectId logEntryId = this.firstElement;
        if (logEntryId != null) {
            bOut.write(logEntryId.getEncodedWith("DER"));
        }
        IntegerValue policyQualifiers = this.secondElement;
        if (policyQualifiers != null) {
            bOut.write(policyQualifiers.getEncodedWith("DER"));
        }
        Asn1Primitive certificatePolicies = this.thirdElement;
        if (certificatePolicies != null) {
            bOut.write(certificatePolicies.getEncodedWith("DER"));
        }
        // The tagged value is always present and always last, encoded explicitly using the tag
        // number given to the constructor.
        bOut.write(new DerTaggedObject(true, this.tagNo, this.taggedValue).getEncodedWith("DER"));
        // Constructed form (0x20) of universal tag 8
        out.writeTagged(32, 8, bOut.toByteArray());
    }
}
