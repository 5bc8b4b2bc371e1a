/*
 * Holds the fault codes read from a vehicle in three groups: stored and pending emission-related
 * codes, each a list of per-ecu groups, and manufacturer-specific codes kept in a map from an
 * integer key to numeric codes. The constructor puts empty lists in place of null emission lists,
 * and the warnings list starts empty and is later filled through setWarnings. Every nested type
 * compares and hashes by its field values, so whole results can be compared, used as keys or
 * printed for logs.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.errors.SDKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Object that contains the DTCs from the connected vehicle
 */
public class DiagnosticTroubleCodes {

    private final List<EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodes;
    private final List<EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodes;
    private final ManufacturerSpecificFaultCodes manufacturerSpecificFaultCodes;
    /**
     * Created once and never reassigned; setWarnings replaces its contents in place, so any list
     * already returned by getDTCWarnings or getWarnings shows the new warnings.
     */
    private final List<SDKException> warnings;

    public DiagnosticTroubleCodes(List<EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodes, List<EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodes, ManufacturerSpecificFaultCodes manufacturerSpecificFaultCodes) {
        // A null argument becomes an empty list, so these two getters never return null; a
        // non-null list is stored as passed, not copied, so later changes by the caller show
        // through here. Manufacturer codes get no such default and may stay null.
        this.emissionsRelatedStoredFaultCodes = emissionsRelatedStoredFaultCodes != null ? emissionsRelatedStoredFaultCodes : new ArrayList<>();
        this.emissionsRelatedPendingFaultCodes = emissionsRelatedPendingFaultCodes != null ? emissionsRelatedPendingFaultCodes : new ArrayList<>();
        this.manufacturerSpecificFaultCodes = manufacturerSpecificFaultCodes;
        warnings = new ArrayList<>();
    }

    public List<EmissionRelatedFaultCodes> getEmissionsRelatedStoredFaultCodes() {
        return emissionsRelatedStoredFaultCodes;
    }

    public List<EmissionRelatedFaultCodes> getEmissionsRelatedPendingFaultCodes() {
        return emissionsRelatedPendingFaultCodes;
    }

    public ManufacturerSpecificFaultCodes getManufacturerSpecificFaultCodes() {
        return manufacturerSpecificFaultCodes;
    }

    /**
     * same meaning as getDTCWarnings
     * @return list of warnings
     */
    @Deprecated
    public List<SDKException> getWarnings() {
        List<SDKException> errors = new ArrayList<>();
        for(SDKException e:warnings) {
            errors.add(e);
        }
        // Returns the same shared list object that getDTCWarnings returns.
        return warnings;
    }

    public List<SDKException> getDTCWarnings() {
        return warnings;
    }

    /**
     * Clears first and then copies, so passing the list from getDTCWarnings itself leaves warnings
     * empty, since it was emptied before the copy. A null argument makes addAll throw
     * NullPointerException after the clear, so the old warnings are already gone.
     */
    public void setWarnings(List<SDKException> newWarnings) {
        warnings.clear();
        warnings.addAll(newWarnings);
    }

    @Override
    public String toString() {
        return "DTCItem {" +
                "emissionsRelatedStoredFaultCodes=" + emissionsRelatedStoredFaultCodes +
                ", emissionsRelatedPendingFaultCodes=" + emissionsRelatedPendingFaultCodes +
                ", manufacturerSpecificFaultCodes=" + manufacturerSpecificFaultCodes +
                ", warnings=" + warnings +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiagnosticTroubleCodes dtcItem = (DiagnosticTroubleCodes) o;

        // The two emission lists are non-null after construction, so in practice the null branches
        // here only matter for manufacturerSpecificFaultCodes. List equality is element by element
        // in order.
        if (emissionsRelatedStoredFaultCodes != null ? !emissionsRelatedStoredFaultCodes.equals(dtcItem.emissionsRelatedStoredFaultCodes) : dtcItem.emissionsRelatedStoredFaultCodes != null)
            return false;
        if (emissionsRelatedPendingFaultCodes != null ? !emissionsRelatedPendingFaultCodes.equals(dtcItem.emissionsRelatedPendingFaultCodes) : dtcItem.emissionsRelatedPendingFaultCodes != null)
            return false;
        if (manufacturerSpecificFaultCodes != null ? !manufacturerSpecificFaultCodes.equals(dtcItem.manufacturerSpecificFaultCodes) : dtcItem.manufacturerSpecificFaultCodes != null)
            return false;
        return warnings != null ? warnings.equals(dtcItem.warnings) : dtcItem.warnings == null;
    }

    @Override
    public int hashCode() {
        // Folds the field hashes with multiplier 31; with hashes 1, 2, 0 and 1 the result is
        // ((1*31+2)*31+0)*31+1 = 31714. Large values wrap around silently in int arithmetic. A
        // null field adds 0, matching the null handling in equals.
        int result = emissionsRelatedStoredFaultCodes != null ? emissionsRelatedStoredFaultCodes.hashCode() : 0;
        result = 31 * result + (emissionsRelatedPendingFaultCodes != null ? emissionsRelatedPendingFaultCodes.hashCode() : 0);
        result = 31 * result + (manufacturerSpecificFaultCodes != null ? manufacturerSpecificFaultCodes.hashCode() : 0);
        result = 31 * result + (warnings != null ? warnings.hashCode() : 0);
        return result;
    }

    /**
     * Groups the emission codes reported under one ecu value. Both fields are package-visible and
     * the list is stored as passed. Two groups are equal only when the ecu and the code lists
     * match, with the codes in the same order.
     */
    public static class EmissionRelatedFaultCodes {
        Integer ecu;
        List<EmissionFaultCode> faultCodesWithDescription;

        public EmissionRelatedFaultCodes(Integer ecu, List<EmissionFaultCode> faultCodesWithDescription) {
            this.ecu = ecu;
            this.faultCodesWithDescription = faultCodesWithDescription;
        }

        public Integer getEcu() {
            return ecu;
        }

        public List<EmissionFaultCode> getFaultCodesWithDescription() {
            return faultCodesWithDescription;
        }

        @Override
        public String toString() {
            return "EmissionRelatedFaultCodes{" +
                    "ecu=" + ecu +
                    ", faultCodesWithDescription=" + faultCodesWithDescription +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EmissionRelatedFaultCodes that = (EmissionRelatedFaultCodes) o;

            if (ecu != null ? !ecu.equals(that.ecu) : that.ecu != null) return false;
            return faultCodesWithDescription != null ? faultCodesWithDescription.equals(that.faultCodesWithDescription) : that.faultCodesWithDescription == null;
        }

        @Override
        public int hashCode() {
            int result = ecu != null ? ecu.hashCode() : 0;
            result = 31 * result + (faultCodesWithDescription != null ? faultCodesWithDescription.hashCode() : 0);
            return result;
        }
    }

    /**
     * One emission-related code: the numeric value, its display form and its text description. Any
     * of the three may be null, and equals treats two nulls as a match.
     */
    public static class EmissionFaultCode {
        Integer code;
        String displayCode;
        String codeDescription;

        public EmissionFaultCode(Integer code, String displayCode, String codeDescription) {
            this.code = code;
            this.displayCode = displayCode;
            this.codeDescription = codeDescription;
        }

        public Integer getCode() {
            return code;
        }

        public String getDisplayCode() {
            return displayCode;
        }

        public String getCodeDescription() {
            return codeDescription;
        }

        @Override
        public String toString() {
            return "EmissionFaultCode{" +
                    "code=" + code +
                    ", displayCode='" + displayCode + '\'' +
                    ", codeDescription='" + codeDescription + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EmissionFaultCode that = (EmissionFaultCode) o;

            if (code != null ? !code.equals(that.code) : that.code != null) return false;
            if (displayCode != null ? !displayCode.equals(that.displayCode) : that.displayCode != null)
                return false;
            return codeDescription != null ? codeDescription.equals(that.codeDescription) : that.codeDescription == null;
        }

        @Override
        public int hashCode() {
            int result = code != null ? code.hashCode() : 0;
            result = 31 * result + (displayCode != null ? displayCode.hashCode() : 0);
            result = 31 * result + (codeDescription != null ? codeDescription.hashCode() : 0);
            return result;
        }

    }

    /**
     * Maps an integer key to the list of numeric codes found under it. The map and its lists are
     * shared with whoever supplied them.
     */
    public static class ManufacturerSpecificFaultCodes {
        Map<Integer, List<NumericFaultCode>> numericFaultCodes;

        /**
         * Copy constructor that makes a new HashMap with the same entries, but the lists inside
         * are the same objects, so changing a list through one instance shows up in the other. A
         * null argument, or one holding a null map, throws NullPointerException.
         */
        public ManufacturerSpecificFaultCodes(ManufacturerSpecificFaultCodes codes) {
            this.numericFaultCodes = new HashMap<>(codes.getNumericFaultCodes());
        }

        public ManufacturerSpecificFaultCodes(Map<Integer, List<NumericFaultCode>> numericFaultCodes) {
            this.numericFaultCodes = numericFaultCodes;
        }

        public Map<Integer, List<NumericFaultCode>> getNumericFaultCodes() {
            return numericFaultCodes;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // A null or empty map prints as Empty; otherwise each key prints as [key:code,code,]
            // with a trailing comma before the bracket, so {3:[a,b]} gives [3:a,b,]. Key order
            // follows the map's own iteration order, which is unsorted for a HashMap. A null list
            // value throws NullPointerException in the inner loop.
            if (numericFaultCodes == null || numericFaultCodes.isEmpty())
                builder.append("Empty");
            else
                for (Integer key : numericFaultCodes.keySet()) {
                    builder.append("[" + key + ":");
                    for (NumericFaultCode code : numericFaultCodes.get(key)) {
                        builder.append(code + ",");
                    }
                    builder.append("]");
                }
            return "ManufacturerSpecificFaultCodes{" +
                    "numericFaultCodes=" + builder.toString() +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ManufacturerSpecificFaultCodes that = (ManufacturerSpecificFaultCodes) o;

            return numericFaultCodes != null ? numericFaultCodes.equals(that.numericFaultCodes) : that.numericFaultCodes == null;
        }

        @Override
        public int hashCode() {
            return numericFaultCodes != null ? numericFaultCodes.hashCode() : 0;
        }

    }

    /**
     * A numeric manufacturer code with its display form and description. The raw bytes are not
     * part of the constructor and stay null until setBytes is called. setBytes keeps the array by
     * reference.
     */
    public static class NumericFaultCode {
        Integer faultCode;
        String displayCode;
        String codeDescription;
        byte[] bytes;

        public NumericFaultCode(Integer faultCode, String displayCode, String codeDescription) {
            this.faultCode = faultCode;
            this.displayCode = displayCode;
            this.codeDescription = codeDescription;
        }

        public Integer getFaultCode() {
            return faultCode;
        }

        public String getDisplayCode() {
            return displayCode;
        }

        public String getCodeDescription() {
            return codeDescription;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public String toString() {
            return "NumericFaultCode{" +
                    "faultCode=" + faultCode +
                    ", displayCode='" + displayCode + '\'' +
                    ", codeDescription='" + codeDescription + '\'' +
                    ", bytes=" + Arrays.toString(bytes) +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NumericFaultCode that = (NumericFaultCode) o;
            // Arrays.equals compares byte contents rather than array identity, so two codes with
            // equal arrays are equal. Two codes whose bytes are both null also count as equal.
            return Objects.equals(faultCode, that.faultCode) &&
                    Objects.equals(displayCode, that.displayCode) &&
                    Objects.equals(codeDescription, that.codeDescription) &&
                    Arrays.equals(bytes, that.bytes);
        }

        @Override
        public int hashCode() {
            // Arrays.hashCode hashes the byte contents, keeping hashCode consistent with the
            // content comparison in equals; for example, codes differing only in their byte values
            // will usually hash differently.
            int result = Objects.hash(faultCode, displayCode, codeDescription);
            result = 31 * result + Arrays.hashCode(bytes);
            return result;
        }
    }

}
