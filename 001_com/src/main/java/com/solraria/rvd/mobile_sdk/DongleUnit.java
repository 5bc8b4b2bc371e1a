/*
 * Value object for a dongle unit with a short id, display text, format and mnemonic; equals
 * compares all four fields, hashCode mixes the same four so equal units hash alike, and toString
 * prints only the id.
 */
package com.solraria.rvd.mobile_sdk;

public class DongleUnit {
    public final short id;
    public final String displayText;
    public final String format;
    public final String mnemonic;

    public DongleUnit(short id, String displayText, String format, String mnemonic) {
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
        if (o == null || getClass() != o.getClass()) return false;
        DongleUnit that = (DongleUnit) o;
        if (id != that.id) return false;
        // displayText, format and mnemonic have methods called on them here and in hashCode, so
        // none may be null.
        if (!displayText.equals(that.displayText)) return false;
        if (!format.equals(that.format)) return false;
        return mnemonic.equals(that.mnemonic);
    }

    @Override
    public int hashCode() {
        int result = (int) id;
        // Each step multiplies by 32, a five-bit left shift: id 1 with three empty strings (hash
        // 0) gives 1, 32, 1024, then 32768.
        result = 32 * result + displayText.hashCode();
        result = 32 * result + format.hashCode();
        result = 32 * result + mnemonic.hashCode();
        return result;
    }
}
