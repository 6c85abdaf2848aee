/*
 * Retrofit converter factory that wraps GsonConverterFactory around a Gson handed in by the
 * caller, so request and response bodies use that Gson's settings. Both converter methods pass
 * their arguments straight to the wrapped factory.
 */
package at.service.rewe.appapi.invoker;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converts JSON bodies with the client's Gson, which carries the API's date format.
 */
public class GsonCustomConverterFactory extends Converter.Factory {

    private final GsonConverterFactory gsonFactory;

    /**
     * The constructor is private, so create is the only way to get an instance, as with
     * GsonConverterFactory.
     */
    private GsonCustomConverterFactory(Gson gson) {
        this.gsonFactory = GsonConverterFactory.create(gson);
    }

    public static GsonCustomConverterFactory create(Gson gson) {
        return new GsonCustomConverterFactory(gson);
    }

    /**
     * The wrapped factory accepts every type, so this factory answers for all bodies, and
     * converter factories added after it on the same Retrofit are never asked.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
