package com.telvinor.android.requests.result;

/**
 * An error reply (nok) or a failed connection ("-2", "-3"). Start and end are the times some messages name.
 */
public class RequestError {
    private String errorCode;
    private String errorMessage;
    private String errorStart;
    private String errorEnd;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorStart() {
        return errorStart;
    }

    public String getErrorEnd() {
        return errorEnd;
    }

    public void setErrorTimes(String start, String end) {
        errorStart = start;
        errorEnd = end;
    }
}
