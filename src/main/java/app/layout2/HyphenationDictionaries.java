/*
 * Looks up hyphenation dictionaries by integer language id in a static cache guarded by a lock. On
 * a miss, a registered provider is asked once for the missing language before giving up with an
 * optional warning.
 */
package app.layout2;

import app.core.IntKeyDictionary;

public class HyphenationDictionaries {

    private static IntKeyDictionary<WordSplitter> dictionaryCache = new IntKeyDictionary<>();
    private static Object cacheLock = new Object();
    private static StringConsumer provider;

    public static StringConsumer getProvider() {
        return provider;
    }

    static WordSplitter loadDictionary(int name, DocumentLayout showError) {
        boolean triedMissing = false;
        // The loop runs at most twice. After the provider has been asked, the cache is read again,
        // and a second miss or an absent provider breaks out.
        for (;;) {
            WordSplitter result;
            synchronized (cacheLock) {
                result = dictionaryCache.get(name);
            }
            if (result != null) {
                // An entry for which isInstance is true yields null at once, with no warning.
                if (result.isInstance()) {
                    return null;
                } else {
                    return result;
                }
            } else if (!triedMissing) {
                StringConsumer pl = getProvider();
                if (pl != null) {
                    // The lock is not held here, and the provider receives the language name from
                    // LanguageIds, not the numeric id.
                    pl.accept(LanguageIds.toName(name));
                    triedMissing = true;
                    continue;
                }
            }
            break;
        }
        // A null showError suppresses the warning, and null is returned either way.
        if (showError != null) {
            NodeErrors.warn(showError, "Missing hyphenation dictionary. Lines of text can wrap differently.");
        }
        return null;
    }

}
