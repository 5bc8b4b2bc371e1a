/*
 * Lets byte-coded enums share a null-tolerant comparator and a reverse lookup from a code byte to
 * its constant. Implementers supply getCode, and fromCode scans the enum's constants for it.
 */
package com.solraria.rvd.mobile_sdk.internal.logic;

import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.Comparator;

public interface HasByteCode {

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final Comparator<? super HasByteCode> ByteCodeComparator = new Comparator<HasByteCode>() {
        @Override
        public int compare(HasByteCode bc1, HasByteCode bc2) {
            if (bc1 == null && bc2 != null) return -1;
            if (bc1 != null && bc2 == null) return 1;
            if ((bc1 == null && bc2 == null) || bc1.getCode() == bc2.getCode()) return 0;

            short a = DongleCommunicationUtils.ubyteToShort(bc1.getCode());
            short b = DongleCommunicationUtils.ubyteToShort(bc2.getCode());

            // Equal codes already returned 0 above, so only -1 or 1 can be returned here, ordered
            // by the ubyteToShort values rather than the raw bytes.
            return a < b ? -1 : 1;
        }
    };

    byte getCode();

    /**
     * The constant of the enum whose code is the given byte, or null when none has it.
     */
    static <T extends Enum<T> & HasByteCode> T fromCode(Class<T> clazz, byte code) {
        // getEnumConstants yields declaration order, so the first constant with a matching code
        // wins, and an unknown code gives null.
        for (T value : clazz.getEnumConstants()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }
}
