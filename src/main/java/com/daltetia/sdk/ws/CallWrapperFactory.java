package com.daltetia.sdk.ws;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/***
 * Class to create a proxy for a retrofit call
 */
public class CallWrapperFactory extends CallAdapter.Factory {

    @Override public CallAdapter<DaltetiaCall<?>> get(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so it tries the
        // next factory.
        if (getRawType(type) != DaltetiaCall.class) {
            return null;
        }
        // A raw DaltetiaCall has no type argument to take the response type from.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("MyCall must have generic type (e.g., MyCall<ResponseBody>)");
        }

        // E.g. DaltetiaCall<List<Model>> gives List<Model> as the type the converter parses.
        final Type responseType = ((ParameterizedType) type).getActualTypeArguments()[0];
        return new CallAdapter() {

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Object adapt(Call call) {
                return createCall(call);
            }

            public <R> DaltetiaCall<R> createCall(Call<R> call) {
                return new RetrofitCall<>(call);
            }
        };
    }
}
