// Stand-in for Facebook Account Kit (com.facebook.accountkit.AccountKitError).
package com.facebook.accountkit;

/**
 * Unlike Account Kit's error, this one is not Parcelable, so AccountKitLoginResult writes its type
 * name and message into the parcel instead.
 */
public final class AccountKitError {

    public enum Type {
        NETWORK_CONNECTION_ERROR(100, "Network connection error"),
        SERVER_ERROR(200, "Server error"),
        LOGIN_INVALIDATED(300, "Login invalidated"),
        INTERNAL_ERROR(400, "Internal error"),
        INITIALIZATION_ERROR(500, "Initialization error"),
        ARGUMENT_ERROR(600, "Invalid argument");

        private final int code;
        private final String message;

        Type(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;
    private final String userFacingMessage;

    public AccountKitError(Type errorType, String userFacingMessage) {
        this.errorType = errorType;
        this.userFacingMessage = userFacingMessage;
    }

    public Type getErrorType() {
        return errorType;
    }

    public String getUserFacingMessage() {
        return userFacingMessage;
    }
}
