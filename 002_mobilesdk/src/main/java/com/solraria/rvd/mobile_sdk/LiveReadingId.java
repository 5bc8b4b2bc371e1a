package com.solraria.rvd.mobile_sdk;

/**
 * Id of the live reading PID (Parameter Id), it also carries additional information that can be useful when presenting it to the user.
 */
public class LiveReadingId {
    public final int id;
    public final byte level;
    public final String desc;
    public final String mnemonic;

    /**
     * The fields desc and mnemonic must not be null, because equals and hashCode dereference them
     * and would throw NullPointerException.
     */
    public LiveReadingId(int id, byte level, String desc, String mnemonic) {
        this.id = id;
        this.level = level;
        this.desc = desc;
        this.mnemonic = mnemonic;
    }

    /**
     * Only the id is printed, so two ids with the same number but different level or text look the
     * same in logs.
     */
    @Override
    public String toString() {
        return "PID:" + id;
    }

    /**
     * Identity uses all four fields, so the same PID number with a different level or text counts
     * as a different key in maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveReadingId donglePID = (LiveReadingId) o;

        if (id != donglePID.id) return false;
        if (level != donglePID.level) return false;
        if (!desc.equals(donglePID.desc)) return false;
        return mnemonic.equals(donglePID.mnemonic);
    }

    @Override
    public int hashCode() {
        int result = id;
        // The cast widens a signed byte, so a level of (byte)0xFF adds -1 and not 255. The hash
        // stays consistent with equals either way.
        result = 31 * result + (int) level;
        result = 31 * result + desc.hashCode();
        result = 31 * result + mnemonic.hashCode();
        return result;
    }
}
