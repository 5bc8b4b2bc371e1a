/*
 * Pairs each device constant with the name text used in level keys. getName returns that text,
 * which here equals the constant name.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.model;

/**
 * Devices whose log levels the backend configures, by name ("&lt;name&gt;" or "&lt;name&gt;.*").
 */
public enum ComponentDevice {
    SDK("SDK"),
    DONGLE("DONGLE");

    private final String name;

    ComponentDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
