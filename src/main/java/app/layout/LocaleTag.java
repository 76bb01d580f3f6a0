/*
 * Builds a 4-byte record of type 140 that holds two bytes of a language code and two bytes of a
 * region code. A zero for either is derived from the current CodecRegistry language tag or, for
 * the region, from the default Locale's country.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.Locale;

class LocaleTag extends BiffRecord {
    private static final AttributeIndex languageGroup = new AttributeIndex("BEL", "spa", "deu", "fra", "fre", "frm", "fro");

    public LocaleTag(int lcid, int regionCode) {
        this.setType(140);
        this.setLength(4);
        this.data = new byte[4];
        CodecRegistry cfg = null;
        // cfg is fetched at most once and reused for the region code below.
        if (lcid == 0) {
            cfg = CodecRegistry.current();
            lcid = this.lcidOf(cfg);
        }

        System.arraycopy(ByteEncoder.toBytes(lcid), 0, this.data, 0, 2);
        if (regionCode == 0) {
            if (cfg == null) {
                cfg = CodecRegistry.current();
            }

            regionCode = this.regionCodeOf(Locale.getDefault(), cfg);
        }

        System.arraycopy(ByteEncoder.toBytes(regionCode), 0, this.data, 2, 2);
    }

    private int lcidOf(CodecRegistry registry) {
        // Maps the language tag by its position in languageGroup: position 1 (spa) gives 34, 2
        // (deu) gives 49, and 3 to 6 give 33. Any other position, including 0 for BEL, gives 1.
        switch(languageGroup.indexOf(registry.languageTag())) {
            case 1:
                return 34;
            case 2:
                return 49;
            case 3:
            case 4:
            case 5:
            case 6:
                return 33;
            default:
                return 1;
        }
    }

    private int regionCodeOf(Locale locale, CodecRegistry registry) {
        int index;
        try {
            index = languageGroup.indexOf(locale.getISO3Country());
            // Only "BEL" gets 32 here. Any other country, or a failure reading the locale, falls
            // back to lcidOf.
            return index == 0 ? 32 : this.lcidOf(registry);
        } catch (Exception e) {
            index = this.lcidOf(registry);
            return index;
        }
    }
}
