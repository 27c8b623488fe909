/*
 * Supplies Retrofit with Gson-backed converters: a response type gets a
 * WMGsonResponseBodyConverter holding the Gson instance, the adapter Gson finds for that type and
 * the type itself, and a request type gets a WMGsonRequestBodyConverter built from the same Gson
 * and its adapter.
 */
package com.jh352160.basic.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义gson转换器
 */
public final class WMGsonConverterFactory extends Converter.Factory {
    public static WMGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Rejects a null Gson up front, so every converter this factory creates shares one non-null
     * instance.
     */
    public static WMGsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new WMGsonConverterFactory(gson);
    }

    private final Gson gson;

    private WMGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // The type is passed on too, because the response converter reads its generic arguments to
        // reshape the "data" field before deserializing.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new WMGsonResponseBodyConverter<>(gson, adapter, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new WMGsonRequestBodyConverter<>(gson, adapter);
    }
}
