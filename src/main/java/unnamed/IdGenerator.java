/*
 * Hands out a sequence of integer ids with matching strings: generateNewId advances, and the
 * getters return the latest one, throwing until the first advance.
 */
package unnamed;

public final class IdGenerator {

    public final String prefix;

    public final int startId;

    public final int step;

    public int currentId = Integer.MIN_VALUE;

    public String idString = "";

    public IdGenerator(int prefixId, int startId, int step) {
        // prefixId 7 gives the prefix "7/", while Integer.MIN_VALUE gives no prefix.
        this.prefix = prefixId != Integer.MIN_VALUE ? "" + prefixId + '/' : "";
        this.startId = startId;
        this.step = step;
    }

    public final int getId() {
        checkIdGenerated();
        return this.currentId;
    }

    public final String getIdString() {
        checkIdGenerated();
        return this.idString;
    }

    public final void generateNewId() {
        // With startId 10, step 5 and prefix "7/", the first call yields 10 and "7/10", the second
        // 15 and "7/15".
        this.currentId = this.currentId == Integer.MIN_VALUE ? this.startId : this.currentId + this.step;
        this.idString = this.prefix + this.currentId;
    }

    public final void checkIdGenerated() {
        if (this.currentId == Integer.MIN_VALUE) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
