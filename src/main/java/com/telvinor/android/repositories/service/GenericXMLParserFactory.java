/*
 * Retrofit converter factory that turns XML response bodies into a RequestResult error or into an
 * instance of the class given at construction, and falls back to the stock Simple XML converter.
 * responseBodyConverter wraps the delegate for the requested type. convert then tries, in order,
 * an empty-body error, a RequestErrorLegacy document, a lenient read of clazz, and finally the
 * delegate. Only response bodies are converted here.
 */
package com.telvinor.android.repositories.service;

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorLegacy;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class GenericXMLParserFactory extends Converter.Factory {
    /**
     * Target class for the lenient read; it stays the same for every call, whatever type Retrofit
     * asks for.
     */
    final Class clazz;
    final Converter.Factory factory = SimpleXmlConverterFactory.create();

    public GenericXMLParserFactory(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseBodyConverter<>(factory.responseBodyConverter(type, annotations, retrofit));
    }

    private class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private Converter<ResponseBody, T> responseBodyConverter;

        public ResponseBodyConverter(Converter<ResponseBody, T> responseBodyConverter) {
            this.responseBodyConverter = responseBodyConverter;
        }

        @Override
        public T convert(ResponseBody responseBody) throws IOException {
            // string() consumes the body, so each later read gets a fresh ResponseBody built from
            // this string.
            String responseString = responseBody.string();
            if (responseString.trim().isEmpty()) {
                RequestErrorLegacy emptyResponseError = new RequestErrorLegacy();
                // A blank body becomes a RequestResult with error code 500 and message
                // EMPTY_RESPONSE, cast to T unchecked.
                emptyResponseError.setErrorCode(500);
                emptyResponseError.setErrorMessage("EMPTY_RESPONSE");
                RequestResult emptyResponseResult = new RequestResult();
                emptyResponseResult.setRequestError(emptyResponseError);
                return (T) emptyResponseResult;
            }
            MediaType mt = responseBody.contentType();
            ResponseBody errorResponseBody = ResponseBody.create(mt, responseString);
            Serializer serializer = new Persister();
            try {
                // Failures here are swallowed, so a body that is not an error document falls
                // through to the next attempt.
                if (serializer.validate(RequestErrorLegacy.class, responseString)) {
                    RequestErrorLegacy error = serializer.read(RequestErrorLegacy.class, errorResponseBody.charStream());
                    RequestResult requestResult = new RequestResult();
                    requestResult.setRequestError(error);
                    return (T) requestResult;
                }
            } catch (Exception e) {
            }
            try {
                // false turns strict mode off, so elements and attributes absent from clazz are
                // ignored instead of failing the read.
                return (T) serializer.read(clazz, errorResponseBody.charStream(), false);
            } catch (Exception e) {
                ResponseBody clone = ResponseBody.create(mt, responseString);
                return responseBodyConverter.convert(clone);
            }
        }
    }
}
