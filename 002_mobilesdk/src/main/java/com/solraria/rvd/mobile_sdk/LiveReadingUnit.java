/*
 * Immutable value describing the unit of a live-reading value; two units are equal only when all
 * four fields match, while toString shows just the id.
 */
package com.solraria.rvd.mobile_sdk;

/**
 * Represents a unit of a live reading value
 */
public class LiveReadingUnit {
    /**
     * Numeric unit id; equals checks it first, and it seeds hashCode.
     */
    public final short id;
    /** For example K, L or MPH */
    public final String displayText;
    /** For example "##.#" or ###.###" */
    public final String format;
    /** For example: "MILESOVERLITER" */
    public final String mnemonic;

    public LiveReadingUnit(short id, String displayText, String format, String mnemonic) {
        this.id = id;
        this.displayText = displayText;
        this.format = format;
        this.mnemonic = mnemonic;
    }

    @Override
    public String toString() {
        return "Unit:" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain LiveReadingUnit, even
        // with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        LiveReadingUnit that = (LiveReadingUnit) o;

        if (id != that.id) return false;
        if (!displayText.equals(that.displayText)) return false;
        if (!format.equals(that.format)) return false;
        return mnemonic.equals(that.mnemonic);
    }

    @Override
    public int hashCode() {
        // The short id is widened to start the hash, and each string hash is then added after
        // multiplying by 32; for example, id 3 gives 3*32 plus the displayText hash before the
        // next step.
        int result = id;
        result = 32 * result + displayText.hashCode();
        result = 32 * result + format.hashCode();
        result = 32 * result + mnemonic.hashCode();
        return result;
    }
}
