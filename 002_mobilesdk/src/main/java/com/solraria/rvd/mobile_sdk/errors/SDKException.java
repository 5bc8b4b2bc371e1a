package com.solraria.rvd.mobile_sdk.errors;

/**
 * Represents SDKException object that thrown by SDKCore and may be used by integrator.
 * <p>
 * Main features being use of error code to identify error and use of composition rather than inheritance to simplify it.<br> The error code should be
 * understood only by machine and uniquely identifies possible error. Error code is presented as string - for this exception and every SDKException
 * in its cause chain it contains the two-digit category code followed by the type code, joined with "-".
 */
public final class SDKException extends Exception {

    /**
     * The type supplies both category and code; getErrorCode and getErrorMessage dereference it,
     * so it must not be null.
     */
    private final SDKExceptionType exceptionType;


    /**
     * Creates new SDKException of a given type.
     *
     * @param type detailed type of exception
     */
    SDKException(SDKExceptionType type) {
        this.exceptionType = type;
    }

    /**
     * Creates new SDKException with a message.
     *
     * @param type    detailed type of exception
     * @param message message that explains the exception.
     */
    SDKException(SDKExceptionType type, String message) {
        super(message);
        this.exceptionType = type;
    }

    /**
     * Creates new SDKException with a reason/cause.
     *
     * @param type  detailed type of exception
     * @param cause reason/cause for the exception
     */
    SDKException(SDKExceptionType type, Throwable cause) {
        // Passes a null message explicitly so getMessage stays null and getErrorMessage adds no
        // quoted text.
        super(null, cause);
        this.exceptionType = type;
    }

    /**
     * Returns category of SDK exception.
     */
    public SDKExceptionCategory getCategory() {
        return exceptionType.category();
    }

    /**
     * Returns detailed type of SDK exception.
     */
    public SDKExceptionType getType() {
        return exceptionType;
    }

    /**
     * Checks if exception is instance of passed argument.
     * If you want to check if exception is instance of certain type this method may be used,
     * otherwise you can just use default instanceof from Java language.
     *
     * @param type type for comparison(integrator should pass some enum value)
     * @return whether error code and category match the given type
     */
    public boolean ofType(SDKExceptionType type) {
        // Compares numeric codes rather than identity, so types from different enums match when
        // category and type codes agree.
        return type != null
                ? (this.exceptionType.errorCode() == type.errorCode() && this.exceptionType.category().errorCode() == type.category().errorCode())
                : false;
    }

    /**
     * Checks if exception is instance of passed argument.
     * If you want to check if exception is instance of certain type this method may be used,
     * otherwise you can just use default instanceof from Java language.
     *
     * @param type type for comparison
     * @return whether the type error codes and categories match
     */
    public boolean ofType(SDKException type) {
        // Compares both type codes and categories, like the overload above.
        return type != null ? ofType(type.exceptionType) : false;
    }

    /**
     * Checks if exception is instance of passed argument.
     * If you want to check if exception is instance of certain type this method may be used,
     * otherwise you can just use default instanceof from Java language.
     *
     * @param category SDKExceptionCategory to check(integrator should pass some enum value)
     * @return whether the category matches
     */
    public boolean ofCategory(SDKExceptionCategory category) {
        // A null category throws NullPointerException here, unlike the overload below.
        return exceptionType.category().errorCode() == category.errorCode();
    }

    /**
     * Checks if exception is instance of passed argument.
     * If you want to check if exception is instance of certain type this method may be used,
     * otherwise you can just use default instanceof from Java language.
     *
     * @param categoryOfExceptionType SDKException category to match
     * @return whether the categories match
     */
    public boolean ofCategory(SDKException categoryOfExceptionType) {
        return categoryOfExceptionType != null ? exceptionType.category().errorCode() == categoryOfExceptionType.getCategory().errorCode() : false;
    }

    /**
     * Gets the error code.
     *
     * @return Error code as a string. Never null.
     */
    public String getErrorCode() {

        StringBuffer errorCode = new StringBuffer("");
        SDKException currentException = this;
        while (currentException != null) {
            // Category is zero-padded to two digits but the type code is not, e.g. category 6 and
            // type 11 give "0611".
            errorCode.append(String.format("%02d", currentException.getCategoryErrorCode()));
            errorCode.append(currentException.getTypeErrorCode());
            // Only SDKException causes continue the chain; any other cause ends the code silently.
            if (currentException.getCause() != null && currentException.getCause() instanceof SDKException) {
                currentException = (SDKException) currentException.getCause();
                errorCode.append("-");
            } else {
                break;
            }
        }
        return errorCode.toString();
    }

    /**
     * Error code of type.
     *
     * @return Error code of type
     */
    public int getTypeErrorCode() {
        return exceptionType.errorCode();
    }

    /**
     * Error code of category.
     *
     * @return Error code of category.
     */
    public int getCategoryErrorCode() {
        return exceptionType.category().errorCode();
    }

    /**
     * Gets SDKException message.
     * It should look like "Category:Type 'SDKException Message' caused by Category:Type 'Cause message'". Null values won't be added automatically.
     *
     * @return Human readable exception message.
     */
    public String getErrorMessage() {
        StringBuilder sb = new StringBuilder();
        appendErrorMessage(sb);
        return sb.toString();
    }

    private void appendErrorMessage(StringBuilder sb) {

        SDKException currentException = this;
        while (currentException != null) {

            sb.append(currentException.exceptionType.category());
            sb.append(':');
            sb.append(currentException.exceptionType.name());

            if (currentException.getMessage() != null) {
                sb.append(' ').append('\'');
                sb.append(currentException.getMessage());
                sb.append('\'');
            }

            if (currentException.getCause() != null && currentException.getCause() instanceof SDKException) {
                currentException = (SDKException) currentException.getCause();
                sb.append(" caused by ");
            } else {
                if (currentException.getCause() != null) {
                    // A non-SDK cause is printed once with toString and ends the message.
                    sb.append(" caused by '" + currentException.getCause().toString());
                    sb.append("'");
                }
                break;
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SDKException{");

        appendErrorMessage(sb);

        sb.append(", " +
                "error code: " +
                "'" + getErrorCode() + '\'');
        sb.append('}');

        return sb.toString();
    }

}
