/*
 * Declares an empty public class with no fields or methods.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

public class VehicleDiagnosticTestManager {

}
