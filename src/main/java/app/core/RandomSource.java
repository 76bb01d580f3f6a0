/*
 * Holds a random generator and a strength value; only the generator has a getter.
 */
package app.core;

import java.security.SecureRandom;

public class RandomSource {
    private SecureRandom random;
    private int strength;

    public RandomSource(SecureRandom random, int strength) {
        this.random = random;
        this.strength = strength;
    }

    public final SecureRandom getRandom() {
        return random;
    }
}
