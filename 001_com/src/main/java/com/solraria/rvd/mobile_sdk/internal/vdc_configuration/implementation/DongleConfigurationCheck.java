/*
 * Holds the pre-binding result: whether binding is needed, and the VIN taken from the license
 * status, which stays null when the license check is skipped. toString formats both fields for
 * logging.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

public class DongleConfigurationCheck {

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

}
