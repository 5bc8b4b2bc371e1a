/*
 * Asks for DTCs to be translated into readable text. It carries a VIN, a user locale, a list of
 * per-ECU lookups and a separate list of Code entries under lookupsLevel1, all mapped by Gson
 * through SerializedName. vin, userLocale and lookups can be set with chainable methods. equals
 * compares all four fields, and toString nests each field's text with indentation.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
* Request for translating DTCs to readable text. 
 **/
@ApiModel(description = "Request for translating DTCs to readable text. ")
public class DtcInterpreterRequest {
  @SerializedName("vin")
  private String vin = null;

  @SerializedName("userLocale")
  private String userLocale = null;

  @SerializedName("lookups")
  private List<DtcInterpreterRequestLookups> lookups = new ArrayList<>();

  /**
   * Unlike lookups, this list has only a getter and a setter, so it stays empty unless
   * setLookupsLevel1 replaces it or the caller adds to the returned list.
   */
  @SerializedName("lookupsLevel1")
  private List<Code> lookupsLevel1 = new ArrayList<>();

    public DtcInterpreterRequest vin(String vin) {
        this.vin = vin;
        return this;
    }

    /**
     * VIN of the vehicle for which to translate DTCs.
     *
     * @return vin
     **/
    @ApiModelProperty(example = "null", value = "VIN of the vehicle for which to translate DTCs.")
    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public DtcInterpreterRequest userLocale(String userLocale) {
        this.userLocale = userLocale;
        return this;
    }

    /**
     * Locale of the user, e.g. en_UK, de_AT, de_DE, en, de.
     *
     * @return userLocale
     **/
    @ApiModelProperty(example = "null", value = "Locale of the user, e.g. en_UK, de_AT, de_DE, en, de.")
    public String getUserLocale() {
        return userLocale;
    }

    public void setUserLocale(String userLocale) {
        this.userLocale = userLocale;
    }

    public DtcInterpreterRequest lookups(List<DtcInterpreterRequestLookups> lookups) {
        // Stores the given list reference without copying it.
        this.lookups = lookups;
        return this;
    }

    public DtcInterpreterRequest addLookupsItem(DtcInterpreterRequestLookups lookupsItem) {
        // Appends to the list held at the moment, for example a request built with two
        // addLookupsItem calls sends a lookups array of two entries in call order.
        this.lookups.add(lookupsItem);
        return this;
    }

    /**
     * Get lookups
     *
     * @return lookups
     **/
    @ApiModelProperty(example = "null", value = "")
    public List<DtcInterpreterRequestLookups> getLookups() {
        return lookups;
    }

    public void setLookups(List<DtcInterpreterRequestLookups> lookups) {
        this.lookups = lookups;
    }

    @ApiModelProperty(example = "null", value = "")
    public List<Code> getLookupsLevel1() {
        return lookupsLevel1;
    }

    public void setLookupsLevel1(List<Code> lookupsLevel1) {
        this.lookupsLevel1 = lookupsLevel1;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DtcInterpreterRequest dtcInterpreterRequest = (DtcInterpreterRequest) o;
        // All four fields must match, lookupsLevel1 included.
        return Objects.equals(this.vin, dtcInterpreterRequest.vin) &&
                Objects.equals(this.userLocale, dtcInterpreterRequest.userLocale) &&
                Objects.equals(this.lookupsLevel1, dtcInterpreterRequest.lookupsLevel1) &&
                Objects.equals(this.lookups, dtcInterpreterRequest.lookups);
    }

    @Override
    public int hashCode() {
        // Only vin, userLocale and lookups feed the hash. Equal requests still hash alike, since
        // equals checks a superset of these fields, and two requests that differ only in
        // lookupsLevel1 get the same hash.
        return Objects.hash(vin, userLocale, lookups);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DtcInterpreterRequest {\n");

        sb.append("    vin: ").append(toIndentedString(vin)).append("\n");
        sb.append("    userLocale: ").append(toIndentedString(userLocale)).append("\n");
        sb.append("    lookups: ").append(toIndentedString(lookups)).append("\n");
        // lookupsLevel1 is printed last, after the three fields that the chainable methods set.
        sb.append("    lookupsLevel1: ").append(toIndentedString(lookupsLevel1)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null becomes the text null. Otherwise every newline in the object's text gains four
        // spaces.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
