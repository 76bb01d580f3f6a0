package app.core;

import java.util.ArrayList;

/**
 * The state of one LZCOMP packing run: the history (the preloaded dictionary followed by the
 * input), the hash chains of byte pairs used to find copies, and the adaptive Huffman coders of
 * the {@link TableState} sized for the input (symbols, distance digits and length pairs), all
 * writing to the same bit writer.
 */
final class EncoderState {
    /** One adaptive coder seen as a price model: price is the code length, encode writes it. */
    static final class Model {
        private final AdaptiveHuffmanTree coder;

        Model(AdaptiveHuffmanTree coder) {
            this.coder = coder;
        }

        /** The cost of the symbol in the coder's current state (code length times 65536). */
        final int price(int symbol) {
            return coder.getWeight(symbol);
        }

        /** Writes the symbol and updates the coder. */
        final void encode(int symbol) {
            coder.update(symbol);
        }
    }

    private final TableState table;
    private final byte[] buffer;
    private final ArrayList<ListNode> hashChains;
    private final Model bitTreeModel;
    private final Model alignModel;

    EncoderState(byte[] data, BitWriter rc) {
        this.table = new TableState(data.length, rc);
        byte[] preload = table.getInitBuffer();
        this.buffer = new byte[preload.length + data.length];
        System.arraycopy(preload, 0, buffer, 0, preload.length);
        System.arraycopy(data, 0, buffer, preload.length, data.length);
        this.hashChains = new ArrayList<ListNode>(0x10000);
        for (int i = 0; i < 0x10000; i++) {
            hashChains.add(null);
        }
        this.bitTreeModel = new Model(table.getDistanceCoder());
        this.alignModel = new Model(table.getOffsetCoder());
        // Copies may start anywhere in the preloaded dictionary.
        for (int i = 0; i < preload.length; i++) {
            advance(i);
        }
    }

    /** The preloaded dictionary; the input starts right after it. */
    final byte[] getInputData() {
        return table.getInitBuffer();
    }

    /** The length of the history: dictionary plus input. */
    final int getLength() {
        return buffer.length;
    }

    final byte byteAt(int pos) {
        return buffer[pos];
    }

    /** The hash of the byte pair starting at pos (the pair itself, 16 bits). */
    final int hashAt(int pos) {
        return (buffer[pos] & 0xFF) << 8 | buffer[pos + 1] & 0xFF;
    }

    /** The chains of earlier positions by pair hash, nearest first. */
    final ArrayList<ListNode> getHashChains() {
        return hashChains;
    }

    /** Records that the byte pair starting at pos is found there (nothing for the last byte). */
    final void advance(int pos) {
        if (pos + 1 >= buffer.length) {
            return;
        }
        int hash = hashAt(pos);
        hashChains.set(hash, new ListNode(pos, hashChains.get(hash)));
    }

    /** Drops the chain from node on: after prev, or the whole chain when prev is null. */
    final void trimChain(int hash, ListNode prev, ListNode node) {
        if (prev == null) {
            hashChains.set(hash, null);
        } else {
            prev.clearNext();
        }
    }

    /** How many bytes from a and b on are equal, up to max. */
    final int countMatch(int a, int b, int max) {
        int n = 0;
        while (n < max && b + n < buffer.length && buffer[a + n] == buffer[b + n]) {
            n++;
        }
        return n;
    }

    /** The farthest a copy may reach back: 8 to the power of the distance digits. */
    final int getMatchLimit() {
        return (int) Math.min(Integer.MAX_VALUE, table.getDictBits());
    }

    /** The coder of literals, copy lengths and the three repeat symbols. */
    final AdaptiveHuffmanTree getProbabilities() {
        return table.getLengthCoder();
    }

    /** The coder of the 3-bit distance digits. */
    final Model getBitTreeModel() {
        return bitTreeModel;
    }

    /** The coder of the 2-bit length pairs that follow a copy's first length code. */
    final Model getAlignModel() {
        return alignModel;
    }

    /** The symbol for "the byte two back". */
    final int getRep2() {
        return table.getLiteralSymbols();
    }

    /** The symbol for "the byte four back". */
    final int getRep4() {
        return table.getEndSymbol();
    }

    /** The symbol for "the byte six back". */
    final int getRep6() {
        return table.getShortSymbol();
    }
}
