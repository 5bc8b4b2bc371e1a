package com.solraria.rvd.mobile_sdk.internal.logic.e;

public class PackageDataType {
    public final byte code;

    /**
     * Header DataType is a constant and has always the same code for each package.
     */
    public static final PackageDataType header = new PackageDataType((byte)0x16);
    /**
     * Autodetect DataType is a constant and has always the same code for each package.
     */
    public static final PackageDataType autodetectModel = new PackageDataType((byte)0x01);


    public PackageDataType(byte code) {
        this.code = code;
    }

    /**
     * Maps an ECU index and part (0..3) to a data type code, skipping past the header code 0x16.
     * Example: ecu 2, part 1 gives 2*4+1+2 = 11 (0x0B); ecu 5, part 0 gives 20+3 = 23 (0x17).
     */
    public static PackageDataType ecu(int ecu, int part) {
        if (part > 3 || part < 0 || ecu < 0) {
            throw new IllegalArgumentException("Can't create ECU_" + ecu + "_PART_" + part);
        }

        // From ecu 5 on, one extra is added so the result moves past the header code.
        int code = ecu * 4 + part;
        if (ecu < 5) {
            code += 2;
        } else {
            code += 3;
        }

        return new PackageDataType((byte) code);
    }

    @Override
    public String toString() {
        if (code == header.code) {
            return "HEADER, code: " + String.format("0x%02X", code);
        }
        if (code == autodetectModel.code) {
            return "AUTODETECT_MODEL, code: " + String.format("0x%02X", code);
        }
        // Undoes the offset applied in ecu(): subtract 2, and one more for codes above the header.
        int ecuBefore = code - 2;
        if (code > header.code) {
            ecuBefore--;
        }
        int part = ecuBefore % 4;
        // The ECU index is computed from the raw code minus the part, not from ecuBefore.
        int ecu = (code - part) / 4;

        return "ECU_" + ecu + "_PART_" + part +", code: " + String.format("0x%02X", code);
    }
}
