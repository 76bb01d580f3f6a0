/*
 * Compresses a byte array into a bit stream. compress first tries RunLengthCodec.encodeLzLike and
 * keeps that output only when it is under three quarters of the input. encodeStream then writes a
 * flag bit and a 24-bit length, followed by one token per step. At each position optimalParse
 * takes the best back-reference from findMatches, weighs it against lazier choices, and returns
 * either a match or length 0 for a literal. Each price helper walks the same bit layout as its
 * encode helper (distancePrice with encodeDistance, bitTreePrice with encodeBitTree), so a change
 * to one must be made in its partner too.
 */
package app.core;

final class LzmaEncoder {

    // number of 3-bit groups needed to write value - 1
    private static int getLengthSlot(int len) {
        int bits = BitUtil.log2(len - 1);
        // (bits + 2) / 3 rounds up; e.g. bits 7 gives 3 groups and bits 6 gives 2.
        return (bits + 3 - 1) / 3;
    }

    /**
     * Sums model prices for value - 1 split into 3-bit groups, highest group first; bits is the
     * group count, so bits 2 reads shifts 3 then 0. Must match encodeBitTree.
     */
    private static int bitTreePrice(EncoderState probs, int value, int bits) {
        int sum = 0;
        int mask = bits - 1;
        int startPos = mask * 3;

        int offset = value - 1;
        for (int i = startPos; i >= 0; i -= 3) {
            sum += probs.getBitTreeModel().price((offset >> i) & 7);
        }

        return sum;
    }

    /**
     * Prices the length code. base is len minus 3 when the second argument, a distance, is at
     * least 512, else len minus 2. The top two bits of base, plus a flag 2 when more bits follow,
     * form a 0..7 symbol priced in the weight table. Each further pair of bits is priced by the
     * align model with the same flag.
     */
    private static int distancePrice(EncoderState probs, int len, int pos, int lengthSlot) {
        int base = len - (pos >= 512 ? 3 : 2);
        int bits = BitUtil.log2(base);
        int start;

        // round the bit count up to an even number
        for (start = 2; start < bits; start += 2) {
        }

        // Shift binds looser than subtraction, so this is 1 << (start - 1), the top bit of an
        // even-width field; e.g. bits 3 or 4 gives start 4 and midpoint 8.
        int midpoint = 1 << start - 1;
        int power2 = bits > 2 ? 2 : 0;

        if ((base & midpoint) != 0) {
            power2 |= 1;
        }

        power2 <<= 1;
        midpoint >>= 1;

        if ((base & midpoint) != 0) {
            power2 |= 1;
        }

        midpoint >>= 1;

        // Each length slot owns eight weights; e.g. lengthSlot 2 uses indices 264 to 271.
        int index = power2 + 256 + (lengthSlot - 1) * 8;
        int cost = probs.getProbabilities().getWeight(index);

        // remaining bits are written two at a time
        for (int remaining = bits - 2; remaining > 0; remaining -= 2) {
            int pair = remaining > 2 ? 2 : 0;

            if ((base & midpoint) != 0) {
                pair |= 1;
            }

            midpoint >>= 1;
            pair <<= 1;

            if ((base & midpoint) != 0) {
                pair |= 1;
            }

            midpoint >>= 1;
            cost += probs.getAlignModel().price(pair);
        }

        return cost;
    }

    /**
     * Advances probs past pos exactly once, so the caller advances only the other len - 1
     * positions of a match. A match with positive cost can become a literal when the match at pos
     * + 1 is the better choice, or can lose one byte when that lets a longer, cheaper match follow
     * it.
     */
    private static Optimal optimalParse(EncoderState probs, int pos) {
        Optimal best = findMatches(probs, pos);
        int next = pos + 1;

        probs.advance(pos);

        if (best.getCost() > 0) {
            Optimal nextBest = findMatches(probs, next);
            int currentByte = probs.byteAt(pos) & 255;
            int currentPrice = probs.getProbabilities().getWeight(currentByte);

            // Compares best's per-byte price with the average over nextBest.len + 1 bytes of the
            // literal price plus nextBest's bytes; if best is dearer, a literal is emitted here.
            if (nextBest.getCost() >= best.getCost() && best.getPrice() > (nextBest.getPrice() * nextBest.getLen() + currentPrice) / (nextBest.getLen() + 1)) {
                // a literal followed by the next match is cheaper
                best.setLen(0);
            } else if (best.getLen() > 3) {
                Optimal afterMatch = findMatches(probs, best.getLen() + pos);
                if (afterMatch.getLen() >= 2) {
                    Optimal afterShorterMatch = findMatches(probs, best.getLen() + pos - 1);
                    if (afterShorterMatch.getLen() > afterMatch.getLen() && afterShorterMatch.getPrice() < afterMatch.getPrice()) {
                        // Shortening by one keeps the same source distance because dist is stored
                        // as distance - length + 1: length 10 at distance 100 is dist 91, and
                        // length 9 is dist 92. The prices below are for that shortened match.
                        int lengthSlot = getLengthSlot(best.getDist() + 1);
                        int matchPrice = distancePrice(probs, best.getLen() - 1, best.getDist() + 1, lengthSlot) + bitTreePrice(probs, best.getDist() + 1, lengthSlot) + afterShorterMatch.getPrice() * afterShorterMatch.getLen();
                        int averagePrice = (best.getPrice() * best.getLen() + afterMatch.getPrice() * afterMatch.getLen()) / (best.getLen() + afterMatch.getLen());

                        if (averagePrice > matchPrice / (best.getLen() - 1 + afterShorterMatch.getLen())) {
                            best.setLen(best.getLen() - 1);
                            best.setDist(best.getDist() + 1);
                        }
                    }
                }
            }

            // A two-byte match survives when no repeat-based alternative applies, or when it is no
            // dearer than that alternative priced over two bytes; otherwise it becomes a literal.
            if (best.getLen() == 2) {
                if (pos >= 2 && probs.byteAt(pos) == probs.byteAt(pos - 2)) {
                    int rep2Price = probs.getProbabilities().getWeight(probs.getRep2());

                    if (best.getPrice() * 2 <= rep2Price + probs.getProbabilities().getWeight(probs.byteAt(next) & 255)) {
                        return best;
                    }
                } else {
                    if (pos <= 0 || next >= probs.getLength() || probs.byteAt(next) != probs.byteAt(pos - 1)) {
                        return best;
                    }

                    int rep2Price = probs.getProbabilities().getWeight(probs.getRep2());

                    if (best.getPrice() * 2 <= currentPrice + rep2Price) {
                        return best;
                    }
                }

                best.setLen(0);
            }
        }

        return best;
    }

    /**
     * Walks the hash chain for start's hash and keeps the candidate with the largest saving
     * (literal prices replaced minus encoding price). A result with len 0 and cost 0 means no
     * match was worth taking. At most 16 candidates are examined.
     */
    private static Optimal findMatches(EncoderState probs, int start) {
        // prices[n] is the summed literal weight of the first n bytes from start. It is filled
        // only as far as needed, and index 0 stays 0.
        int[] prices = new int[33];
        int len = 0;
        Optimal best = new Optimal();
        int remaining = probs.getLength() - start;
        if (remaining > 1) {
            int hash = probs.hashAt(start);
            ListNode hashHead = (ListNode) probs.getHashChains().get(hash);

            ListNode prev = null;
            ListNode nextHashHead;

            for (int searches = 0; hashHead != null; hashHead = nextHashHead) {
                int match_pos = hashHead.getValue();
                int distance = start - match_pos;

                // On the 17th node the chain is cut via trimChain at this node and the best so far
                // is returned.
                if (++searches > 16 || distance > Integer.MAX_VALUE) {
                    probs.trimChain(hash, prev, hashHead);
                    return best;
                }

                nextHashHead = hashHead.getNext();
                // Capping the length at distance keeps the compared source bytes before start.
                int max_len = Math.min(remaining, distance);
                if (max_len >= 2) {
                    // Comparison begins two bytes in; those two bytes are added to length without
                    // being compared here.
                    match_pos += 2;
                    max_len -= 2;

                    int length = probs.countMatch(match_pos, start + 2, max_len) + 2;
                    int dist = distance - length + 1;

                    // Keeps candidates within the match limit and rejects two-byte matches at dist
                    // 512 or more. Otherwise it favours longer or nearer matches: one at most a
                    // byte shorter than the best still passes at up to 8 times the best dist, and
                    // one at least as long passes at up to 16 times.
                    if (dist <= probs.getMatchLimit() && (length != 2 || dist < 512) && (length > best.getLen() || dist <= best.getDist() || length > best.getLen() - 2 && (dist <= best.getDist() << 3 || length >= best.getLen() && dist <= best.getDist() << 4))) {
                        int matchPrice;
                        if (length > len) {
                            int max = length > 32 ? 32 : length;

                            // prefix sums of literal prices, computed lazily
                            while (len < max) {
                                matchPrice = probs.getProbabilities().getWeight(probs.byteAt(start + len) & 255);
                                // ++len on the left runs first, so the right side reads the sum
                                // for the previous length.
                                prices[++len] = prices[len - 1] + matchPrice;
                            }

                            if (length > 32) {
                                // Beyond 32 bytes the rest is extrapolated at the average of the
                                // first 32; e.g. prices[32] 640 and length 40 give 640 + 20 * 8 =
                                // 800.
                                matchPrice = prices[32] + prices[32] / 32 * (length - 32);
                            } else {
                                matchPrice = prices[length];
                            }
                        } else {
                            matchPrice = prices[length];
                        }

                        if (matchPrice > best.getCost()) {
                            int lengthSlot = getLengthSlot(dist);
                            int encodeCost = distancePrice(probs, length, dist, lengthSlot);
                            // Quick bound that charges lengthSlot << 16 in place of the bit tree
                            // price, so bitTreePrice runs only for candidates that pass it.
                            if (matchPrice - encodeCost - (lengthSlot << 16) > best.getCost()) {
                                int distancePriceValue = encodeCost + bitTreePrice(probs, dist, lengthSlot);
                                int totalCost = matchPrice - distancePriceValue;
                                if (totalCost > best.getCost()) {
                                    best.setCost(totalCost);
                                    best.setLen(length);
                                    best.setDist(dist);
                                    best.setTotalPrice(distancePriceValue);
                                }
                            }
                        }
                    }
                }

                prev = hashHead;
            }
        }
        return best;
    }

    private static void encodeBitTree(EncoderState probs, int value, int bits) {
        int mask = bits - 1;
        int startPos = mask * 3;

        int offset = value - 1;

        for (int i = startPos; i >= 0; i -= 3) {
            probs.getBitTreeModel().encode((offset >> i) & 7);
        }
    }

    private static void encodeDistance(EncoderState probs, int len, int pos, int lengthSlot) {
        int base = len - (pos >= 512 ? 3 : 2);
        int bits = BitUtil.log2(base);
        int start;

        // round the bit count up to an even number
        for (start = 2; start < bits; start += 2) {
        }

        int midpoint = 1 << start - 1;
        int power2 = bits > 2 ? 2 : 0;

        if ((base & midpoint) != 0) {
            power2 |= 1;
        }

        power2 <<= 1;
        midpoint >>= 1;

        if ((base & midpoint) != 0) {
            power2 |= 1;
        }

        midpoint >>= 1;

        int index = power2 + 256 + (lengthSlot - 1) * 8;
        probs.getProbabilities().update(index);

        // remaining bits are written two at a time
        for (int remaining = bits - 2; remaining > 0; remaining -= 2) {
            int pair = remaining > 2 ? 2 : 0;

            if ((base & midpoint) != 0) {
                pair |= 1;
            }

            midpoint >>= 1;
            pair <<= 1;

            if ((base & midpoint) != 0) {
                pair |= 1;
            }

            midpoint >>= 1;
            probs.getAlignModel().encode(pair);
        }
    }

    /**
     * The output is read after flushPartial; rc.finish runs in the finally on both the normal and
     * the exception path.
     */
    private static byte[] encodeStream(byte[] data, boolean compressed) {
        Buffer2 dest = new Buffer2();
        BitWriter rc = new BitWriter(dest, true);

        try {
            rc.WriteBit(compressed);
            rc.WriteInt(data.length, 24);

            EncoderState probs = new EncoderState(data, rc);
            int pos = 0;

            while (pos < probs.getLength()) {
                int next = pos + 1;
                Optimal optimal = optimalParse(probs, pos);
                if (optimal.getLen() > 0) {
                    int lengthSlot = getLengthSlot(optimal.getDist());
                    encodeDistance(probs, optimal.getLen(), optimal.getDist(), lengthSlot);
                    encodeBitTree(probs, optimal.getDist(), lengthSlot);

                    pos = next;
                    // optimalParse already advanced the match's first position; this loop advances
                    // the other len - 1.
                    for (int i = 1; i < optimal.getLen(); ++i) {
                        probs.advance(pos);
                        ++pos;
                    }
                } else {
                    byte b = probs.byteAt(pos);
                    // A literal first tries a repeat of the byte 2, 4 or 6 back, in that order,
                    // and falls back to the raw byte value.
                    if (pos >= 2 && b == probs.byteAt(pos - 2)) {
                        probs.getProbabilities().update(probs.getRep2());
                    } else if (pos >= 4 && b == probs.byteAt(pos - 4)) {
                        probs.getProbabilities().update(probs.getRep4());
                    } else if (pos >= 6 && b == probs.byteAt(pos - 6)) {
                        probs.getProbabilities().update(probs.getRep6());
                    } else {
                        probs.getProbabilities().update(b & 255);
                    }

                    pos = next;
                }
            }

            rc.flushPartial();
            return dest.toByteArray();
        } finally {
            rc.finish();
        }
    }

    /**
     * Null or empty input yields four zero bytes. Inputs of 2^24 bytes or more are rejected
     * because the length is written in 24 bits.
     */
    static byte[] compress(byte[] data) {
        if (data != null && data.length != 0) {
            if ((data.length & 0xff000000L) != 0L) {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: data");
            }

            byte[] stage1 = RunLengthCodec.encodeLzLike(data);
            // e.g. a 1000-byte input keeps the first stage only if that output is under 750 bytes.
            boolean compressed = stage1.length < data.length * 3 / 4;
            byte[] input = compressed ? stage1 : data;
            return encodeStream(input, compressed);
        } else {
            return new byte[4];
        }
    }

    /**
     * One step's choice: len 0 means a literal, cost is the saving against literals, and
     * totalPrice is the encoding price, which getPrice divides per byte (0 when len is 0).
     */
    private static final class Optimal {
        private int len;
        private int dist;
        private int cost;
        private int totalPrice;

        final int getLen() {
            return this.len;
        }

        final void setLen(int len) {
            this.len = len;
        }

        final int getPrice() {
            return this.len != 0 ? this.totalPrice / this.len : 0;
        }

        final int getCost() {
            return this.cost;
        }

        final int getDist() {
            return this.dist;
        }

        final void setTotalPrice(int totalPrice) {
            this.totalPrice = totalPrice;
        }

        final void setCost(int cost) {
            this.cost = cost;
        }

        final void setDist(int dist) {
            this.dist = dist;
        }

        private Optimal() {
        }
    }
}
