package com.solraria.rvd.mobile_sdk.errors;

/**
 * Errors for user input to a running binding process; codes count from 1 within this category.
 */
public enum BindingUserInputError implements SDKExceptionType {
    /**
     * No binding process started, therefore we cannot proceed with user action
     */
    BINDING_NOT_STARTED(1),
    /**
     * Invalid user input for the binding process.
     */
    INVALID_BINDING_USER_INPUT(2),
    /**
     * User answer is not valid for this scenario
     */
    INVALID_ANSWER(3);

    private final int errorCode;

    BindingUserInputError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public SDKException create() {
        return new SDKException( this);
    }

    /**
     * Same as create() but adds a free text description.
     */
    public SDKException create(String message) {
        return new SDKException( this, message);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(Throwable cause) {
        return new SDKException( this, cause);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(SDKExceptionType cause){
        // The nested cause is built by cause.create(), so it has no message of its own.
        return new SDKException( this, cause.create());
    }

    /**
     * Code is only meaningful together with category(), since other enums reuse the same numbers.
     */
    @Override
    public int errorCode() {
        return errorCode;
    }

    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.BINDING_USER_INPUT_ERROR;
    }
}
