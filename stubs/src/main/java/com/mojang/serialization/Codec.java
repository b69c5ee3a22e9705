// Stand-in for DataFixerUpper (serialization)'s Codec, written from the mod's own calls; not the real code.
// Values are encoded to and decoded from a gson JSON tree; decode throws JsonParseException when the
// tree does not fit the codec.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * Gson's getters also read a number as a string and a numeric string as a number, where
     * DataFixerUpper's plain JSON ops refuse a value of the wrong primitive kind.
     */
    Codec<String> STRING = of(JsonElement::getAsString, JsonPrimitive::new);
    Codec<Integer> INT = of(JsonElement::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = of(JsonElement::getAsFloat, JsonPrimitive::new);
    Codec<Boolean> BOOL = of(JsonElement::getAsBoolean, JsonPrimitive::new);

    A decode(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override
            public A decode(JsonElement json) {
                // A failure throws here, unlike DataFixerUpper, whose Codec gives back an error
                // result and leaves the caller to decide.
                try {
                    return decoder.apply(json);
                } catch (JsonParseException e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new JsonParseException("Cannot decode " + json + ": " + e.getMessage(), e);
                }
            }

            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(json -> to.apply(decode(json)), value -> encode(from.apply(value)));
    }

    default Codec<List<A>> listOf() {
        return of(json -> {
            List<A> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(decode(e));
            return list;
        }, list -> {
            JsonArray array = new JsonArray();
            for (A a : list) array.add(encode(a));
            return array;
        });
    }

    // Tries the first codec, then the second.
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return of(json -> {
            try {
                return Either.left(first.decode(json));
            } catch (RuntimeException e) {
                return Either.right(second.decode(json));
            }
        }, either -> either.map(first::encode, second::encode));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                if (!json.has(name)) throw new JsonParseException("No key " + name + " in " + json);
                return Codec.this.decode(json.get(name));
            }

            @Override
            public void encode(A value, JsonObject json) {
                json.add(name, Codec.this.encode(value));
            }
        };
    }

    // A missing (or null) field decodes to the default; a value equal to the default is left out.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                JsonElement e = json.get(name);
                return e == null || e.isJsonNull() ? defaultValue : Codec.this.decode(e);
            }

            @Override
            public void encode(A value, JsonObject json) {
                if (!value.equals(defaultValue)) json.add(name, Codec.this.encode(value));
            }
        };
    }
}
