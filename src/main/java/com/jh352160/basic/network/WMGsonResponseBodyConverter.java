/*
 * Turns a Retrofit response body into T by reshaping its "data" field to suit T's first generic
 * argument and then deserializing the whole JSON object with Gson against the full type. The body
 * is read as text once and parsed into a tree. Empty, "null", "{}" and JSON null bodies give null,
 * and any other body has its tree edited in place before Gson is called. The type handed over by
 * the factory picks the reshaping, and a non-parameterized type leaves "data" as received.
 */
package com.jh352160.basic.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class WMGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    /**
     * This is the full declared return type, a wrapper whose first type argument chooses the
     * branch taken in convert.
     */
    private Type type;

    WMGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // value.string() consumes the body, so the text is read only here and all later steps work
        // on this string and the tree parsed from it.
        String response = value.string();
        JsonParser parser=new JsonParser();//创建json解析器
        JsonElement rootElement = parser.parse(response);//创建jsonElement
        if (!TextUtils.isEmpty(response)){
            if (!response.equalsIgnoreCase("null")){
                // From here on the root must be a JSON object, because getAsJsonObject throws for
                // any other root, such as a top-level array.
                if (!response.equals("{}")&&!rootElement.isJsonNull()){
                    JsonObject asJsonObject = rootElement.getAsJsonObject();//解析成JsonObject

                    JsonElement data = asJsonObject.get("data");
                    // When "data" is missing or JSON null the text stays "{}", which the object
                    // branches turn into an empty object. The list branch checks data itself and
                    // gives an empty array instead.
                    String dataContent = "{}";
                    if (data != null && !data.isJsonNull()) {
                        // getAsString yields the text of a JSON primitive, so a string value
                        // "[1,2]" gives the text [1,2], which the branches below parse back into
                        // structure.
                        dataContent = data.getAsString();
                    }

                    if (this.type instanceof ParameterizedType) {//强制类型转换
                        Type[] types = ((ParameterizedType) this.type).getActualTypeArguments();//获取泛型里的Type数组
                        // Only the first type argument is examined, and it is treated as the type
                        // of "data".
                        Type type1 = types[0];
                        if (type1 instanceof ParameterizedType) {//判断数组里的元素是否为ParameterizedType
                            Type rawType = ((ParameterizedType) type1).getRawType();
                            // For List or ArrayList, the text "[1,2]" becomes the array [1,2], and
                            // an empty string or a missing or JSON null "data" becomes [].
                            if (rawType == List.class || rawType == ArrayList.class) {
                                //集合类的容错处理
                                if (TextUtils.isEmpty(dataContent) || data == null || data.isJsonNull()){
                                    asJsonObject.add("data",new JsonArray());
                                }else {
                                    asJsonObject.add("data", parser.parse(dataContent).getAsJsonArray());
                                }
                            }else if (dataContent.startsWith("{") && dataContent.endsWith("}")||TextUtils.isEmpty(dataContent)){
                                //这里只处理了一层{}
                                //如果是可以解析为对象的字符串可以具体分析是否为"{...}"
                                if (TextUtils.isEmpty(dataContent)){
                                    // This branch serves a parameterized argument other than List
                                    // or ArrayList. Text in braces such as {"a":1} is parsed into
                                    // an object, and other text such as abc is stored back as a
                                    // plain string.
                                    asJsonObject.add("data",new JsonObject());
                                }else {
                                    asJsonObject.add("data", parser.parse(dataContent).getAsJsonObject());
                                }
                            }else {
                                //其它情况的字符串
                                asJsonObject.addProperty("data",dataContent);
                            }
                        } else if (type1 == String.class) {
                            //如果T类型为String类型时容错处理，直接转换
                            asJsonObject.addProperty("data", dataContent);
                        } else if (dataContent.startsWith("[") && dataContent.endsWith("]")) {
                            //如果是可以解析为集合的字符串可以具体容错处理
                            if (TextUtils.isEmpty(dataContent)){
                                // This branch is reached when the argument is a plain class other
                                // than String and the text is bracketed, so "[1,2]" becomes the
                                // array [1,2].
                                asJsonObject.add("data",new JsonArray());
                            }else {
                                asJsonObject.add("data", parser.parse(dataContent).getAsJsonArray());
                            }
                        } else if (dataContent.startsWith("{") && dataContent.endsWith("}")||TextUtils.isEmpty(dataContent)) {
                            //这里只处理了一层{}
                            //如果是可以解析为对象的字符串可以具体分析是否为"{...}"
                            if (TextUtils.isEmpty(dataContent)){
                                asJsonObject.add("data",new JsonObject());
                            }else {
                                // Braced text becomes an object, so the text {"id":3} turns into
                                // the object {"id":3}. Non-empty text without braces falls through
                                // and stays a string.
                                asJsonObject.add("data", parser.parse(dataContent).getAsJsonObject());
                            }
                        } else {
                            //其它情况的字符串
                            asJsonObject.addProperty("data", dataContent);
                        }
                    }

                    try {
                        // Gson reads the edited tree against the full outer type, so the wrapper's
                        // fields next to "data" are filled as well.
                        return gson.fromJson(asJsonObject,type);
                    } finally {
                        // The body is closed once deserialization returns or throws.
                        value.close();
                    }
                }else {
                    // A body of "{}" or one that parses to JSON null gives a null result.
                    return null;
                }
            }else {
                // The literal text null, in any letter case, also gives null.
                return null;
            }
        }else {
            // An empty body string gives null.
            return null;
        }
    }
}
