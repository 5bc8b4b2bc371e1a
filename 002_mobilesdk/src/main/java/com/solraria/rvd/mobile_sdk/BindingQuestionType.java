package com.solraria.rvd.mobile_sdk;

/**
 * Enumeration where you can find all predefined binding question via {@link BindingQuestion}
 */
public enum BindingQuestionType {
    /**
     * Warning that the driving is not allowed during binding.
     */
    DRIVING_NOT_ALLOWED_CONFIRMATION,
    /**
     * Recognized VIN not confirmed by user
     */
    VIN,
    /**
     * Recognized car manufacturer not confirmed by user
     */
    CAR_MANUFACTURER,
    /**
     * Recognized car model not confirmed by user
     */
    CAR_MODEL,
    /**
     * Recognized car engine not confirmed by user
     */
    CAR_ENGINE,
    /**
     * Regional restriction not confirmed, collection is not possible in this car/country
     */
    REGIONAL_RESTRICTION,
    /**
     * Specific dashboard lights were found
     *
     * @deprecated Use {@link #CHECK_DASHBOARD_LIGHT} instead.
     */
    @Deprecated
    OBSERVE_DASHBOARD_LIGHTS,
    /**
     * Check dashboard light. This is the BIDING question logic that replace the outdate {@link #OBSERVE_DASHBOARD_LIGHTS} Question logic.
     * This question have two different answers {@link BindingQuestion#BIDING_ANSWER_NO} and {@link BindingQuestion#BIDING_ANSWER_YES}
     * In case no answer selection the feedback should be return.
     */
    CHECK_DASHBOARD_LIGHT,
    /**
     * Questions for vehicle lookup not confirmed by user.
     */
    LOOKUP,
    /**
     * Asks for input of odometer value in kilometers
     */
    ODOMETER,
    /**
     * Information from binding process based on which user can collect certain data
     */
    BINDING_FEEDBACK,
    /**
     * Informs user that according to last measurement engine is switched to ON automatically
     */
    INFO_ENGINE_ON_AUTO_ENGINE_OFF,
    /**
     * Inform the user that he must turn off vehicle ignitor
     */
    IGNITION_OFF,
    /**
     * Inform the user that he must turn on vehicle ignition.
     */
    ENGINE_ON,
    /**
     * Asks for the country of installation
     *
     * @deprecated
     */
    @Deprecated
    COUNTRY_OF_INSTALLATION,
}
