/*
 * Holds diagnostic trouble codes read from a vehicle as a value object. Stored and pending
 * emission-related codes sit in lists of per-ECU EmissionRelatedFaultCodes, manufacturer-specific
 * codes sit in a map from an Integer key to NumericFaultCode lists, and warnings are a list of
 * DTCError. Only the three-argument constructor starts warnings as an empty list, while the
 * no-argument constructor leaves every field null until setters fill them. The copy constructor
 * and getCopy build new outer lists and a new map but share the elements. Each nested class
 * defines null-safe equals and hashCode over all its fields, so whole items compare by value.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.errors.DTCError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTCItem {

    /**
     * Both emission lists are held by reference as passed to the constructor or setter, so later
     * changes to the caller's list show through here.
     */
    List<EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodes;
    List<EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodes;
    ManufacturerSpecificFaultCodes manufacturerSpecificFaultCodes;
    /**
     * Only the three-argument constructor initialises this list; getWarnings and getDTCWarnings
     * both return this same list, not a copy.
     */
    List<SDKExceptionCategory.DTCError> warnings;

    /**
     * Leaves all four fields null, so such an item can't be passed to the copy constructor, which
     * would throw NullPointerException when it copies the first null list.
     */
    public DTCItem() {
    }

    /**
     * Makes a shallow copy: new ArrayList and HashMap containers, so adding or removing entries on
     * the copy leaves the source unchanged, but the code objects inside are the same instances.
     * The source must have non-null lists and manufacturer codes, since new ArrayList(null) and
     * the map copy both throw NullPointerException.
     */
    public DTCItem(DTCItem dtcItem){
        this.emissionsRelatedPendingFaultCodes = new ArrayList<>(dtcItem.getEmissionsRelatedPendingFaultCodes());
        this.emissionsRelatedStoredFaultCodes = new ArrayList<>(dtcItem.getEmissionsRelatedStoredFaultCodes());
        this.manufacturerSpecificFaultCodes = new ManufacturerSpecificFaultCodes(dtcItem.getManufacturerSpecificFaultCodes());
        this.warnings = new ArrayList<>(dtcItem.getDTCWarnings());
    }

    public DTCItem(List<EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodes,
                   List<EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodes,
                   ManufacturerSpecificFaultCodes manufacturerSpecificFaultCodes) {
        this.emissionsRelatedStoredFaultCodes = emissionsRelatedStoredFaultCodes;
        this.emissionsRelatedPendingFaultCodes = emissionsRelatedPendingFaultCodes;
        this.manufacturerSpecificFaultCodes = manufacturerSpecificFaultCodes;
        // Gives warnings an empty list that setWarnings can later replace.
        warnings = new ArrayList<>();
    }

    /**
     * Copies the argument rather than this instance, so item.getCopy(other) gives the same result
     * as new DTCItem(other) and the receiver plays no part.
     */
    public DTCItem getCopy(DTCItem dtcItem){
        return new DTCItem(dtcItem);
    }

    public List<EmissionRelatedFaultCodes> getEmissionsRelatedStoredFaultCodes() {
        return emissionsRelatedStoredFaultCodes;
    }

    public void setEmissionsRelatedStoredFaultCodes(List<EmissionRelatedFaultCodes> emissionsRelatedStoredFaultCodes) {
        this.emissionsRelatedStoredFaultCodes = emissionsRelatedStoredFaultCodes;
    }

    public List<EmissionRelatedFaultCodes> getEmissionsRelatedPendingFaultCodes() {
        return emissionsRelatedPendingFaultCodes;
    }

    public void setEmissionsRelatedPendingFaultCodes(List<EmissionRelatedFaultCodes> emissionsRelatedPendingFaultCodes) {
        this.emissionsRelatedPendingFaultCodes = emissionsRelatedPendingFaultCodes;
    }

    public ManufacturerSpecificFaultCodes getManufacturerSpecificFaultCodes() {
        return manufacturerSpecificFaultCodes;
    }

    public void setManufacturerSpecificFaultCodes(ManufacturerSpecificFaultCodes manufacturerSpecificFaultCodes) {
        this.manufacturerSpecificFaultCodes = manufacturerSpecificFaultCodes;
    }

    /**
     * @deprecated replaced by {@link #getDTCWarnings()}
     * @return List of {@link SDKExceptionCategory.DTCError} which appeared during extracting DTC Data.
     * */
    @Deprecated
    public List<SDKExceptionCategory.DTCError> getWarnings() {
        // Iterating warnings means a null list, as left by the no-argument constructor, throws
        // NullPointerException here, while getDTCWarnings would just return null.
        List<DTCError> errors = new ArrayList<>();

        for (SDKExceptionCategory.DTCError error : warnings) {
            errors.add(error);
        }
        // Returns the stored list itself, the same reference getDTCWarnings gives, so callers can
        // change the item's warnings through it.
        return warnings;
    }

    /**
     * @return List of {@link SDKExceptionCategory.DTCError} which appeared during extracting DTC Data.
     * */
    public List<SDKExceptionCategory.DTCError> getDTCWarnings() {
        return warnings;
    }

    /**
     * Stores the given list as is; both getters then return this same reference.
     */
    public void setWarnings(List<SDKExceptionCategory.DTCError> warnings) {
        this.warnings = warnings;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, manufacturer codes through the bracketed format
        // of ManufacturerSpecificFaultCodes, and null fields as null.
        return "DTCItem {" +
                "emissionsRelatedStoredFaultCodes=" + emissionsRelatedStoredFaultCodes +
                ", emissionsRelatedPendingFaultCodes=" + emissionsRelatedPendingFaultCodes +
                ", manufacturerSpecificFaultCodes=" + manufacturerSpecificFaultCodes +
                ", warnings=" + warnings + '}';
    }

    /**
     * Groups the emission-related codes reported for one ECU, identified by the ecu number.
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

        /**
         * Two groups are equal when ecu and the code lists both match, with null equal only to
         * null; list equality compares EmissionFaultCode elements in order through their equals.
         */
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
            // Uses the 31-multiplier combination with null counted as 0; for example, ecu 7 with
            // an empty list gives 31 * 7 + 1 = 218, since an empty List hashes to 1.
            int result = ecu != null ? ecu.hashCode() : 0;
            result = 31 * result + (faultCodesWithDescription != null ? faultCodesWithDescription.hashCode() : 0);
            return result;
        }
    }

    /**
     * One emission-related code with its numeric value, a display text and a description; all
     * three take part in equality.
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

            // Compares code, then displayCode, then codeDescription, returning false at the first
            // mismatch; null matches only null.
            if (code != null ? !code.equals(that.code) : that.code != null) return false;
            if (displayCode != null ? !displayCode.equals(that.displayCode) : that.displayCode != null)
                return false;
            return codeDescription != null ? codeDescription.equals(that.codeDescription) : that.codeDescription == null;

        }

        @Override
        public int hashCode() {
            // With all three fields null the hash is 0; the same fields feed equals and hashCode,
            // so equal objects give equal hashes.
            int result = code != null ? code.hashCode() : 0;
            result = 31 * result + (displayCode != null ? displayCode.hashCode() : 0);
            result = 31 * result + (codeDescription != null ? codeDescription.hashCode() : 0);
            return result;
        }
    }

    /**
     * Manufacturer-specific codes keyed by an Integer, each key mapping to a list of
     * NumericFaultCode.
     */
    public static class ManufacturerSpecificFaultCodes {
        Map<Integer, List<NumericFaultCode>> numericFaultCodes;

        public ManufacturerSpecificFaultCodes(ManufacturerSpecificFaultCodes codes){
            // New HashMap with the same keys, but each value list is shared with the source; a
            // null source or a null map throws NullPointerException.
            this.numericFaultCodes = new HashMap<>(codes.getNumericFaultCodes());
        }

        public ManufacturerSpecificFaultCodes(Map<Integer, List<NumericFaultCode>> numericFaultCodes) {
            // Keeps the caller's map by reference, and it may be null.
            this.numericFaultCodes = numericFaultCodes;
        }

        public Map<Integer, List<NumericFaultCode>> getNumericFaultCodes() {
            return numericFaultCodes;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            // A null or empty map prints as Empty; otherwise each key becomes a bracketed group
            // with every code followed by a comma, e.g. key 3 with one code gives
            // [3:NumericFaultCode{...},]. Keys follow the map's iteration order, which for a
            // HashMap is not sorted.
            if (numericFaultCodes != null && !numericFaultCodes.isEmpty()){
                for (Integer key : numericFaultCodes.keySet()){
                    builder.append("[" + key +":");
                    // A key mapped to a null list makes this loop throw NullPointerException.
                    for (NumericFaultCode numericFaultCode: numericFaultCodes.get(key)){
                        builder.append(numericFaultCode + ",");
                    }
                    builder.append("]");
                }
            }else {
                builder.append("Empty");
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

            // Delegates to Map.equals, so key order doesn't matter but every list must match
            // element by element through NumericFaultCode.equals.
            return numericFaultCodes != null ? numericFaultCodes.equals(that.numericFaultCodes) : that.numericFaultCodes == null;

        }

        @Override
        public int hashCode() {
            return numericFaultCodes != null ? numericFaultCodes.hashCode() : 0;
        }
    }

    /**
     * One manufacturer-specific code with the same field layout and equality rules as
     * EmissionFaultCode; because equals checks getClass, the two classes never compare equal.
     */
    public static class NumericFaultCode {
        Integer faultCode;
        String displayCode;
        String codeDescription;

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

        @Override
        public String toString() {
            return "NumericFaultCode{" +
                    "faultCode=" + faultCode +
                    ", displayCode='" + displayCode + '\'' +
                    ", codeDescription='" + codeDescription + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NumericFaultCode that = (NumericFaultCode) o;

            if (faultCode != null ? !faultCode.equals(that.faultCode) : that.faultCode != null)
                return false;
            if (displayCode != null ? !displayCode.equals(that.displayCode) : that.displayCode != null)
                return false;
            return codeDescription != null ? codeDescription.equals(that.codeDescription) : that.codeDescription == null;

        }

        @Override
        public int hashCode() {
            // For example, faultCode 1 with null texts gives 1, then 31 * 1 + 0 = 31, then 31 * 31
            // + 0 = 961.
            int result = faultCode != null ? faultCode.hashCode() : 0;
            result = 31 * result + (displayCode != null ? displayCode.hashCode() : 0);
            result = 31 * result + (codeDescription != null ? codeDescription.hashCode() : 0);
            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares stored codes, pending codes, manufacturer codes and warnings in that order,
        // stopping at the first mismatch; items with the same codes but different warnings are not
        // equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DTCItem dtcItem = (DTCItem) o;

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
        // Combines the same four fields as equals with the 31 multiplier, so an item from the
        // no-argument constructor, with every field null, hashes to 0.
        int result = emissionsRelatedStoredFaultCodes != null ? emissionsRelatedStoredFaultCodes.hashCode() : 0;
        result = 31 * result + (emissionsRelatedPendingFaultCodes != null ? emissionsRelatedPendingFaultCodes.hashCode() : 0);
        result = 31 * result + (manufacturerSpecificFaultCodes != null ? manufacturerSpecificFaultCodes.hashCode() : 0);
        result = 31 * result + (warnings != null ? warnings.hashCode() : 0);
        return result;
    }
}
