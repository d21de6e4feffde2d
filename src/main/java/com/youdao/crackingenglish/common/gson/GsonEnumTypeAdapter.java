/*
 * Converts values that implement GsonEnum to and from JSON strings, both as a streaming
 * TypeAdapter and as a tree-based JsonSerializer and JsonDeserializer. Writing asks the value
 * itself for its serialized form. Reading maps a string back through the supplied GsonEnum when
 * there is one. Otherwise it uses reflection, taking the subclass's type argument in read and the
 * target type's values() in deserialize.
 */
package com.youdao.crackingenglish.common.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonEnumTypeAdapter<E> extends TypeAdapter<E> implements JsonSerializer<E>, JsonDeserializer<E> {

    /**
     * Optional converter used only for reading; when it is null, both read paths fall back to
     * reflection on the target type.
     */
    private GsonEnum<E> gsonEnum;

    public GsonEnumTypeAdapter() {}

    public GsonEnumTypeAdapter(GsonEnum<E> gsonEnum) {
        this.gsonEnum = gsonEnum;
    }

    @Override
    public void write(JsonWriter out, E value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (value instanceof GsonEnum) {
            out.value(((GsonEnum<E>)value).serialize());
        }
    }

    @Override
    public E read(JsonReader in) throws IOException {
        // A JSON null must be consumed with nextNull before returning, otherwise the reader stays
        // positioned on the null token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String strEnum = in.nextString();
        if (gsonEnum != null) {
            return gsonEnum.deserialize(strEnum);
        } else {
            // The enum class is the type argument of a subclass, e.g. new GsonEnumTypeAdapter<Gender>() {}.
            Type typeArgument = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            try {
                Class<E> clazz = (Class<E>) typeArgument;
                return (E) GsonEnumCreator.INSTANCE.create((Class) clazz, strEnum);
            } catch (ClassCastException e) {
                // A type argument that is not a plain Class, such as a parameterized type, fails
                // this cast and reads as null.
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
        if (src != null && src instanceof GsonEnum) {
            return new JsonPrimitive(((GsonEnum)src).serialize());
        }
        // A null source, or one that does not implement GsonEnum, yields a null element.
        return null;
    }

    @Override
    public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json != null) {
            if (gsonEnum != null) {
                return gsonEnum.deserialize(json.getAsString());
            } else if (typeOfT instanceof Class) {
                try {
                    // Every Java enum has a static values(), so invoke takes null as the receiver.
                    // The first constant then maps the string, so the target must be an enum with
                    // at least one constant, and its constants must implement GsonEnum.
                    Method method = ((Class) typeOfT).getMethod("values");
                    Object obj = method.invoke(null);
                    GsonEnum[] gsonEnums = (GsonEnum[])obj;
                    return (E)gsonEnums[0].deserialize(json.getAsString());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
