/*
 * Maps a failure from a Retrofit call to a RequestError holding a numeric code and the exception's
 * localized message.
 */
package com.telvinor.android.repositories.service.requests;

import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.service.RequestError;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

public class RequestErrorParser {

    public static RequestError parse(Throwable t) {
        // An HTTP error keeps the server's status code, such as 404; the other branches substitute
        // a RequestErrorType value.
        if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            return new RequestError(httpException.code(), t.getLocalizedMessage());
        } else if (t instanceof SSLException) {
            return new RequestError(RequestErrorType.DATE_ERROR.getValue(), t.getLocalizedMessage());
        } else if (t instanceof SocketException || t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
            return new RequestError(RequestErrorType.CONNECTION_ERROR.getValue(), t.getLocalizedMessage());
        } else {
            return new RequestError(RequestErrorType.UNSPECIFIED_ERROR.getValue(), t.getLocalizedMessage());
        }
    }
}
