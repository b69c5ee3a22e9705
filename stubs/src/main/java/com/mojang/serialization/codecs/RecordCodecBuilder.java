// Stand-in for DataFixerUpper (serialization)'s RecordCodecBuilder, written from the mod's own calls; not
// the real code. A builder is one field: its MapCodec and the getter that reads it from the record.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        MapCodec<O> map = mapCodec(builder);
        return Codec.of(json -> map.decode(json.getAsJsonObject()), value -> {
            JsonObject json = new JsonObject();
            map.encode(value, json);
            return json;
        });
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    @SuppressWarnings("unchecked")
    public static final class Instance<O> {
        /**
         * Only groups of two, three and seven fields exist in this stub, unlike DataFixerUpper,
         * which has group for one to sixteen fields.
         */
        public <T1, T2> Group<O, BiFunction<T1, T2, O>> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2) {
            return new Group<>(List.of(b1, b2), (f, a) -> f.apply((T1) a[0], (T2) a[1]));
        }

        public <T1, T2, T3> Group<O, Function3<T1, T2, T3, O>> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2,
                                                                      RecordCodecBuilder<O, T3> b3) {
            return new Group<>(List.of(b1, b2, b3), (f, a) -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }

        public <T1, T2, T3, T4, T5, T6, T7> Group<O, Function7<T1, T2, T3, T4, T5, T6, T7, O>> group(
                RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4,
                RecordCodecBuilder<O, T5> b5, RecordCodecBuilder<O, T6> b6, RecordCodecBuilder<O, T7> b7) {
            return new Group<>(List.of(b1, b2, b3, b4, b5, b6, b7),
                    (f, a) -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }

    // The fields of a record and the way to call its constructor (a function of matching arity) on them.
    public static final class Group<O, C> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final BiFunction<C, Object[], O> call;

        private Group(List<RecordCodecBuilder<O, ?>> fields, BiFunction<C, Object[], O> call) {
            this.fields = fields;
            this.call = call;
        }

        /**
         * The instance argument is ignored here, unlike DataFixerUpper, which combines the fields
         * through it.
         */
        public MapCodec<O> apply(Instance<O> instance, C constructor) {
            return new MapCodec<>() {
                @Override
                public O decode(JsonObject json) {
                    Object[] values = new Object[fields.size()];
                    // The first field that fails stops decoding with its exception, unlike
                    // DataFixerUpper, which gathers the errors of all fields into one result.
                    for (int i = 0; i < values.length; i++) values[i] = fields.get(i).codec.decode(json);
                    return call.apply(constructor, values);
                }

                @Override
                public void encode(O value, JsonObject json) {
                    for (RecordCodecBuilder<O, ?> field : fields) field.encodeField(value, json);
                }
            };
        }
    }

    private void encodeField(O value, JsonObject json) {
        codec.encode(getter.apply(value), json);
    }
}
