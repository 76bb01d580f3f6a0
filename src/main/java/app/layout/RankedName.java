/*
 * Pairs a name with a score and a weight; ordering uses only the score, descending, while equality
 * and hashing use only the name.
 */
package app.layout;

class RankedName implements Comparable {
    private int weight;
    private String name;
    private int score;

    RankedName(String s, int i) {
        name = s;
        score = i;
    }

    String getName() {
        return name;
    }

    int getScore() {
        return score;
    }

    @Override
    public int compareTo(Object o) {
        RankedName other = (RankedName) o;
        if (other.getScore() == getScore()) {
            return 0;
        }
        // A higher score on the other entry returns 1, so with a score of 3 here and 5 there this
        // entry sorts after; equal scores compare as 0 even for different names.
        if (other.getScore() > getScore()) {
            return 1;
        }
        return -1;
    }

    void setScore(int i) {
        score = i;
    }

    @Override
    public boolean equals(Object o) {
        RankedName other = (RankedName) o;
        return getName().equals(other.getName());
    }

    void setWeight(int i) {
        weight = i;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    int getWeight() {
        return weight;
    }
}
