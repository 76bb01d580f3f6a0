/*
 * Trains 256 neurons on pixels sampled from a buffer of 3 bytes per pixel, then builds a palette
 * and a lookup structure from them. buildColormap must run first, and its steps run in order.
 * learn pulls neurons towards samples chosen by contest. unbias scales them back to byte range and
 * tags each with its position. buildIndex sorts them by green and fills netIndex. getColormap
 * emits the palette in pre-sort order. searchColor then maps an RGB colour to a palette index
 * using the sorted network and netIndex.
 */
package app.core;

/**
 * Self-organising network that reduces sampled RGB pixel data to a 256-colour palette.
 */
public final class ColorQuantizer {
    protected byte[] pixels;
    /**
     * Although the constructor argument is called pixelCount, learn treats this value as a byte
     * count of three bytes per pixel.
     */
    protected int byteLength;
    protected int samplingFactor;
    /**
     * Each neuron holds three colour components, kept at 16 times byte scale during learning, plus
     * its pre-sort position in slot 3 after unbias.
     */
    protected int[][] network;
    /**
     * For each green value 0..255, holds the position in the green-sorted network where
     * searchColor starts.
     */
    protected int[] netIndex;
    /**
     * Per-neuron bias and frequency, updated by contest so that neurons which win often are
     * handicapped later.
     */
    protected int[] biasCounts;
    protected int[] betaCounts;
    /**
     * Neighbour pull by distance from the winner, scaled by 256 and by the current alpha.
     */
    protected int[] radiusTable;
    protected int adaptationRate;

    public ColorQuantizer(byte[] pixels, int pixelCount, int samplingFactor) {
        this.netIndex = new int[256];
        this.biasCounts = new int[256];
        this.betaCounts = new int[256];
        this.radiusTable = new int[32];

        this.pixels = pixels;
        this.byteLength = pixelCount;
        this.samplingFactor = samplingFactor;
        this.network = new int[256][];
        for (int i = 0; i < 256; ++i) {
            this.network[i] = new int[4];
            final int[] array = this.network[i];
            // Neurons start on the grey diagonal at 16 times byte scale; for example, neuron 255
            // starts at 4080 in each component.
            final int initial = (i << 12) / 256;
            array[2] = initial;
            array[1] = initial;
            array[0] = initial;
            this.betaCounts[i] = 256;
            this.biasCounts[i] = 0;
        }
    }

    /**
     * Moves the winner towards the sample by alpha/1024 of the gap. With alpha 512, a component of
     * 100 and a sample of 200 becomes 150.
     */
    private void alterNeuron(final int alpha, final int index, final int red, final int green, final int blue) {
        final int[] array = this.network[index];
        array[0] -= (array[0] - red) * alpha / 1024;
        array[1] -= (array[1] - green) * alpha / 1024;
        array[2] -= alpha * (array[2] - blue) / 1024;
    }

    /**
     * Walks outward from the winner in both directions, moving the neighbour at distance k by
     * radiusTable[k]/262144 of its gap. 262144 is 256 × 1024, which cancels the table's scaling.
     * At the start (radius 32, alpha 1024), radiusTable[1] is 255 × 1024, so adjacent neurons move
     * about 99.6% of the way.
     */
    private void alterNeighbors(final int radius, final int index, final int red, final int green, final int blue) {
        int low = index - radius;
        if (low < -1) {
            low = -1;
        }
        int high = index + radius;
        if (high > 256) {
            high = 256;
        }
        int up = index + 1;
        int down = index - 1;
        int step = 1;
        while (up < high || down > low) {
            final int[] radiusTable = this.radiusTable;
            final int current = step;
            ++step;
            final int factor = radiusTable[current];
            if (up < high) {
                final int[] array = this.network[up];
                ++up;
                try {
                    array[0] -= (array[0] - red) * factor / 262144;
                    array[1] -= (array[1] - green) * factor / 262144;
                    array[2] -= (array[2] - blue) * factor / 262144;
                }
                catch (final Exception ex) {}
            }
            if (down > low) {
                final int[] array = this.network[down];
                --down;
                try {
                    array[0] -= (array[0] - red) * factor / 262144;
                    array[1] -= (array[1] - green) * factor / 262144;
                    array[2] -= factor * (array[2] - blue) / 262144;
                }
                catch (final Exception ex2) {}
            }
        }
    }

    /**
     * Drops the 4 fraction bits to return to byte range, and records each neuron's position before
     * buildIndex reorders the array.
     */
    private void unbias() {
        for (int i = 0; i < 256; ++i) {
            this.network[i][0] >>= 4;
            this.network[i][1] >>= 4;
            this.network[i][2] >>= 4;
            this.network[i][3] = i;
        }
    }

    private void learn() {
        // Small inputs are sampled at every pixel.
        if (this.byteLength < 1509) {
            this.samplingFactor = 1;
        }
        // Higher sampling factors make alpha decay more slowly; for example, factor 10 gives a
        // rate of 33.
        this.adaptationRate = (this.samplingFactor - 1) / 3 + 30;
        int radius = 32;
        final int samplePixels = this.byteLength / (3 * this.samplingFactor);
        // Alpha and radius shrink once per 1% of the samples.
        int delta = samplePixels / 100;
        int radiusValue = 2048;
        final int initialRadius = 32;
        int alpha = 1024;
        int position = 0;
        for (int i = 0; i < 32; ++i) {
            // Initial falloff: distance 0 gets 256 × alpha, and distance 31 gets 63 × 256 / 1024 =
            // 15 × alpha.
            this.radiusTable[i] = (initialRadius * initialRadius - i * i) * 256 / (initialRadius * initialRadius) * alpha;
        }
        int step;
        // The stride is three times a prime: the first of 499, 491 and 487 that does not divide
        // the length, otherwise 1509. The gcd of stride and length is then at most 3, so
        // wrap-around covers at least a third of the buffer before repeating.
        if (this.byteLength < 1509) {
            step = 3;
        }
        else if (this.byteLength % 499 != 0) {
            step = 1497;
        }
        else if (this.byteLength % 491 != 0) {
            step = 1473;
        }
        else if (this.byteLength % 487 != 0) {
            step = 1461;
        }
        else {
            step = 1509;
        }
        for (int j = 0; j < samplePixels; ++j) {
            // Samples are scaled by 16 to match the neurons' fixed-point scale.
            final int red = (this.pixels[position + 0] & 0xFF) << 4;
            final int green = (this.pixels[position + 1] & 0xFF) << 4;
            final int blue = (this.pixels[position + 2] & 0xFF) << 4;
            // The biased winner is the one moved, so a neuron that has been losing can take over.
            final int winner = this.contest(red, green, blue);
            this.alterNeuron(alpha, winner, red, green, blue);
            // Once radius reaches 0, only the winner moves.
            if (radius != 0) {
                this.alterNeighbors(radius, winner, red, green, blue);
            }
            position += step;
            if (position >= this.byteLength) {
                position -= this.byteLength;
            }
            if (delta == 0) {
                delta = 1;
            }
            // Every delta samples, alpha loses 1/adaptationRate, radiusValue loses 1/30, and
            // radius becomes radiusValue/64. The first shrink takes radiusValue from 2048 to 1980
            // and radius from 32 to 30.
            if ((j + 1) % delta == 0) {
                alpha -= alpha / this.adaptationRate;
                radiusValue -= radiusValue / 30;
                radius = radiusValue >> 6;
                // A radius of 1 reaches no neighbours in alterNeighbors, so it is treated as 0.
                if (radius <= 1) {
                    radius = 0;
                }
                for (int k = 0; k < radius; ++k) {
                    this.radiusTable[k] = (radius * radius - k * k) * 256 / (radius * radius) * alpha;
                }
            }
        }
    }

    /**
     * Selection-sorts the network by green, then records for each green value where in the sorted
     * order it lies.
     */
    private void buildIndex() {
        int previousColor = 0;
        int startPos = 0;
        for (int i = 0; i < 256; ++i) {
            final int[] array = this.network[i];
            int temp = 1;
            int smallestValue = array[1];
            int smallestPos = i;
            int k = i + 1;
            while (k < 256) {
                // Green (slot 1) is the sort key; all four slots swap together, so each neuron's
                // recorded position travels with its colour.
                if (this.network[k][1] < smallestValue) {
                    smallestValue = this.network[k][1];
                    smallestPos = k;
                }
                ++k;
            }
            final int[] other = this.network[smallestPos];
            if (i != smallestPos) {
                temp = other[0];
                other[0] = array[0];
                array[0] = temp;
                temp = other[1];
                other[1] = array[1];
                array[1] = temp;
                temp = other[2];
                other[2] = array[2];
                array[2] = temp;
                temp = other[3];
                other[3] = array[3];
                array[3] = temp;
            }
            // When green changes, the previous value maps to the midpoint of its run and the
            // skipped values map to the new run's start. If green 10 fills positions 4 to 6 and
            // the next value is 13, netIndex[10] = (4+7)>>1 = 5 and netIndex[11] and netIndex[12]
            // are 7.
            if (smallestValue != previousColor) {
                this.netIndex[previousColor] = startPos + i >> 1;
                ++previousColor;
                while (previousColor < smallestValue) {
                    this.netIndex[previousColor] = i;
                    ++previousColor;
                }
                startPos = i;
                previousColor = smallestValue;
            }
        }
        // The last run ends at 255, and every green value above it maps to 255.
        this.netIndex[previousColor] = startPos + 255 >> 1;
        for (int i = previousColor + 1; i < 256; ++i) {
            this.netIndex[i] = 255;
        }
    }

    /**
     * Inverts the slot-3 positions so that entry k of the 768-byte RGB table comes from the neuron
     * that sat at position k before sorting. searchColor returns the same slot-3 value, so its
     * result indexes this table.
     */
    private byte[] getColormap() {
        final byte[] colormap = new byte[768];
        final int[] order = new int[256];
        for (int i = 0; i < 256; ++i) {
            order[this.network[i][3]] = i;
        }
        int pos = 0;
        for (int j = 0; j < 256; ++j) {
            final int entry = order[j];
            colormap[pos++] = (byte)this.network[entry][0];
            colormap[pos++] = (byte)this.network[entry][1];
            colormap[pos++] = (byte)this.network[entry][2];
        }
        return colormap;
    }

    /**
     * Finds the nearest neuron by city-block distance and, separately, the one with the lowest
     * distance minus bias; it returns the latter.
     */
    private int contest(final int red, final int green, final int blue) {
        int bestPos = -1;
        int bestBiasPos = -1;
        int bestDist = Integer.MAX_VALUE;
        int bestBiasDist = Integer.MAX_VALUE;
        for (int i = 0; i < 256; ++i) {
            final int[] array = this.network[i];
            int dist = red - array[0];
            if (dist < 0) {
                dist = -dist;
            }
            int diff = green - array[1];
            if (diff < 0) {
                diff = -diff;
            }
            dist += diff;
            diff = blue - array[2];
            if (diff < 0) {
                diff = -diff;
            }
            dist += diff;
            if (dist < bestDist) {
                bestDist = dist;
                bestPos = i;
            }
            final int biasDist = dist - (this.biasCounts[i] >> 12);
            if (biasDist < bestBiasDist) {
                bestBiasDist = biasDist;
                bestBiasPos = i;
            }
            // Each call removes 1/1024 of every neuron's frequency and adds that amount, times
            // 1024, to its bias. The unbiased nearest neuron then gains 64 frequency and loses
            // 65536 bias, so repeated winners score worse later.
            final int betaFreq = this.betaCounts[i] >> 10;
            this.betaCounts[i] -= betaFreq;
            this.biasCounts[i] += betaFreq << 10;
        }
        this.betaCounts[bestPos] += 64;
        this.biasCounts[bestPos] -= 65536;
        return bestBiasPos;
    }

    public final byte[] buildColormap() {
        this.learn();
        this.unbias();
        this.buildIndex();
        return this.getColormap();
    }

    /**
     * Valid only after buildColormap, and green must be 0..255 to index netIndex. The scan runs up
     * and down from netIndex[green]. A direction stops once the green gap alone reaches the best
     * total, since entries further along differ more in green. The result is -1 if nothing comes
     * within 1000.
     */
    public final int searchColor(final int red, final int green, final int blue) {
        final int start = this.netIndex[green];
        int down = start - 1;
        int bestDist = 1000;
        int up = start;
        int best = -1;
        int[] array = null;
        while (up < 256 || down >= 0) {
            if (up < 256) {
                array = this.network[up];
                final int greenDiff = array[1] - green;
                if (greenDiff >= bestDist) {
                    up = 256;
                }
                else {
                    ++up;
                    int dist = greenDiff;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int diff = array[0] - red;
                    if (diff < 0) {
                        diff = -diff;
                    }
                    int total = dist + diff;
                    // Blue is only computed when the green and red gaps together are already below
                    // the best.
                    if (total < bestDist) {
                        diff = array[2] - blue;
                        if (diff < 0) {
                            diff = -diff;
                        }
                        total += diff;
                        if (total < bestDist) {
                            bestDist = total;
                            best = array[3];
                        }
                    }
                }
            }
            if (down >= 0) {
                array = this.network[down];
                final int greenDiff = green - array[1];
                if (greenDiff >= bestDist) {
                    down = -1;
                }
                else {
                    --down;
                    int dist = greenDiff;
                    if (dist < 0) {
                        dist = -dist;
                    }
                    int diff = array[0] - red;
                    if (diff < 0) {
                        diff = -diff;
                    }
                    int total = dist + diff;
                    if (total < bestDist) {
                        diff = array[2] - blue;
                        if (diff < 0) {
                            diff = -diff;
                        }
                        total += diff;
                        if (total < bestDist) {
                            bestDist = total;
                            best = array[3];
                        }
                    }
                }
            }
        }
        return best;
    }
}
