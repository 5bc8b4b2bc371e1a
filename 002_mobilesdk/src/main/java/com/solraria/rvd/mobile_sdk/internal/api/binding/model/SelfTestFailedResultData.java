package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import java.util.LinkedHashSet;

/**
 * The live parameters (hex PIDs) of the ECUs that failed the automatic self-test.
 */
public class SelfTestFailedResultData extends LinkedHashSet<String> {
}
