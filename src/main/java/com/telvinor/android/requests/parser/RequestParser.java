/*
 * Base of the reply parsers, where parse fills the result or, through setError, the error. Callers
 * read getError and getResult after parse returns, and both are null until it has run.
 * XMLRequestParser sets exactly one of them on each normal return.
 */
package com.telvinor.android.requests.parser;

import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;

import org.xml.sax.InputSource;

import java.io.IOException;

/**
 * Reads a reply into either a result or an error.
 */
public abstract class RequestParser {
    private RequestError error;
    /**
     * The result is protected so that subclasses assign it directly, while the error goes through
     * setError.
     */
    protected RequestResult result;

    public abstract void parse(InputSource source) throws IOException;

    public RequestError getError() {
        return error;
    }

    public void setError(RequestError error) {
        this.error = error;
    }

    public RequestResult getResult() {
        return result;
    }
}
