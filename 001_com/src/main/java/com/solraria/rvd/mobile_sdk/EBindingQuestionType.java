package com.solraria.rvd.mobile_sdk;

/**
 * Kind of question the binding process asks; the answer goes back through answerBindingUserInput
 * as a String.
 */
public enum EBindingQuestionType {
    DRIVING_NOT_ALLOWED_CONFIRMATION,   //!<true, false
    VIN,                                //! No specific type, use String parameter
    CAR_MANUFACTURER,
    CAR_MODEL,
    CAR_ENGINE,
    REGIONAL_RESTRICTION,               //!< true, false
    OBSERVE_DASHBOARD_LIGHTS,           //!< true, false
    CHECK_DASHBOARD_LIGHT,              //!< true, false
    LOOKUP,                             //!< true, false
    ODOMETER,                           //!< no specific type, use String parameter
    BINDING_FEEDBACK,                   //!< true, false
    INFO_ENGINE_ON_AUTO_ENGINE_OFF,     //!< true, false
    IGNITION_OFF,                       //!< true, false
    ENGINE_ON,                          //!< true, false
    /**
     * Kept only so existing callers still compile.
     */
    @Deprecated
    COUNTRY_OF_INSTALLATION
}
