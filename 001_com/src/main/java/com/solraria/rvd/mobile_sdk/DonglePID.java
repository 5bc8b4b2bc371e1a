/*
 * Value object describing a dongle PID by numeric id, level byte, description and mnemonic; equals
 * and hashCode use all four fields, while toString shows only the id, so unequal PIDs can print
 * alike.
 */
package com.solraria.rvd.mobile_sdk;

public class DonglePID {
    public final int id;
    public final byte level;
    public final String desc;
    public final String mnemonic;

    public DonglePID(int id, byte level, String desc, String mnemonic) {
        this.id = id;
        this.level = level;
        this.desc = desc;
        this.mnemonic = mnemonic;
    }

    @Override
    public String toString() {
        return "PID:" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DonglePID donglePID = (DonglePID) o;
        if (id != donglePID.id) return false;
        if (level != donglePID.level) return false;
        // desc and mnemonic have methods called on them here and in hashCode, so both must be
        // non-null.
        if (!desc.equals(donglePID.desc)) return false;
        return mnemonic.equals(donglePID.mnemonic);
    }

    @Override
    public int hashCode() {
        int result = id;
        // The cast sign-extends level, so a level of -1 adds -1, not 255.
        result = 31 * result + (int) level;
        result = 31 * result + desc.hashCode();
        result = 31 * result + mnemonic.hashCode();
        return result;
    }
}
