/*
 * Holds the outcome of the pre-binding check: whether binding is needed, and the VIN taken from
 * the license step, which is null when that step is skipped.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

public class DongleConfigurationCheck {
    /**
     * These fields are package-private and not final, so code in this package can change them
     * after construction.
     */
    boolean isBindingNeeded;
    String vinFromReadAndCompare;

    public DongleConfigurationCheck(boolean isBindingNeeded, String vinFromReadAndCompare) {
        this.isBindingNeeded = isBindingNeeded;
        this.vinFromReadAndCompare = vinFromReadAndCompare;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DongleConfigurationCheck{");
        sb.append("isBindingNeeded=").append(isBindingNeeded);
        sb.append(", vinFromReadAndCompare='").append(vinFromReadAndCompare).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public boolean isBindingNeeded() {
        return isBindingNeeded;
    }

    public String getVinFromReadAndCompare() {
        return vinFromReadAndCompare;
    }
}
