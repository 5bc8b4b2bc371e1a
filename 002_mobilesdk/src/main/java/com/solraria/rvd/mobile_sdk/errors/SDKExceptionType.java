package com.solraria.rvd.mobile_sdk.errors;

/**
 * Defines interface for types of SDK errors
 */
public interface SDKExceptionType {

    /**
     * Error name for human-readable message.
     *
     * @return error name
     */
    String name();

    /**
     * Error code understood by machine. Uniquely identifies error within web service only. Should be used only internally as developers may
     * understand it differently than a customer and it may refer to code refactored or removed later on.
     *
     * @return error code
     */
    int errorCode();

    /**
     * Gets the category of error.
     *
     * @return category of error
     * @see SDKExceptionCategory
     */
    SDKExceptionCategory category();

    /**
     * Creates new SDKException.
     *
     * @return corresponding SDKException object to this error
     */
    SDKException create();

    /**
     * Creates new SDKException with information about cause of it.
     *
     * @param type cause of SDKException
     * @return new instance of SDKException
     */
    SDKException causedBy(SDKExceptionType type);

    /**
     * Creates new SDKException with information about cause of it.
     *
     * @param throwable cause of SDKException
     * @return new instance of SDKException
     */
    SDKException causedBy(Throwable throwable);

}
