package app.layout2;

import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class AltNameWriter {
    static void writeAltName(Profile profile, PropertyWriter writer) {
        if (StringUtils3.isNotEmpty(profile.getClasses())) {
            String altName = profile.getClasses();
            if (altName.contains("\u0000")) {
                altName = altName.substring(0,
                        StringUtils2.indexOfMode(altName, "\u0000", SequenceConstants.FIVE) + 0);
            }

            writer.writeValIfNotBlank("w:altName", altName);
        }
    }
}
