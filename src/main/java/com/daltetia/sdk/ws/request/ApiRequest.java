package com.daltetia.sdk.ws.request;

import com.crashlytics.android.Crashlytics;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.ErrorResponse;

import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Class that represents a defined retrofit call.
 *
 * @param <U> Generic type representing the body of the request.
 * @param <T> Generic type representing the body of the response.
 */
public abstract class ApiRequest<U, T> {

    /**
     * Set by each subclass to name the call that produced this response.
     */
    private final ApiMethod type;
    protected final Response<T> response;
    protected final U body;

    public ApiRequest(ApiMethod type, U body, Response<T> response){
        this.response = response;
        this.body = body;
        this.type = type;
    }

    /**
     * Delegates to the wrapped Response, so response must not be null.
     */
    public boolean isSuccess(){
        return response.isSuccess();
    }

    public Response<T> getResponse() {
        return response;
    }

    /**
     * Return request body, useful to know which entity the call is related to
     *
     * @return The request body
     */
    public U getBody(){
        return body;
    }

    public ApiMethod getType(){
        return this.type;
    }

    /**
     * This function creates a {@link ErrorResponse} from a failed request.
     * @return A server error.
     */
    public ErrorResponse parseErrorResponse(){
        // Uses the converter registered on the shared Retrofit instance; gives null if conversion
        // throws, after logging.
        Retrofit retrofit = DaltetiaApiClient.getInstance().getRetrofit();
        Converter converter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);

        ErrorResponse error = null;
        try {
            // errorBody is a stream OkHttp lets be read only once, so parse it a single time and
            // keep the result.
            error = (ErrorResponse) converter.convert(response.errorBody());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return error;
    }
}
