// Stand-in for com.squareup.wire:wire-gson-support (not served by any registry): the Gson type adapter
// factory that the cloud client registers for its JSON payload mode. Wire messages are read and written
// through the field bindings and JSON formatters of the served wire-runtime.
package com.squareup.wire;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.squareup.wire.internal.FieldOrOneOfBinding;
import com.squareup.wire.internal.JsonFormatter;
import com.squareup.wire.internal.JsonIntegration;
import com.squareup.wire.internal.ReflectionKt;
import com.squareup.wire.internal.RuntimeMessageAdapter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;

/**
 * Only the no-argument form exists here. The library's factory can also be given a registry of
 * type URLs for AnyMessage payloads and a choice about writing identity values; this one cannot
 * take either.
 */
public final class WireTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (!Message.class.isAssignableFrom(raw)) return null;
        RuntimeMessageAdapter<Object, Object> messageAdapter = (RuntimeMessageAdapter) ReflectionKt
                .createRuntimeMessageAdapter((Class) raw, true, false, raw.getClassLoader());
        GsonIntegration integration = new GsonIntegration();
        List<TypeAdapter<Object>> fieldAdapters = integration.jsonAdapters(messageAdapter, gson);
        TypeAdapter<Object> namesAdapter = integration.listAdapter(
                integration.frameworkAdapter(gson, String.class), false);
        return (TypeAdapter<T>) new MessageTypeAdapter(messageAdapter, fieldAdapters, namesAdapter).nullSafe();
    }

    private static final class MessageTypeAdapter extends TypeAdapter<Object> {
        private final RuntimeMessageAdapter<Object, Object> messageAdapter;
        private final List<TypeAdapter<Object>> fieldAdapters;
        private final TypeAdapter<Object> namesAdapter;

        MessageTypeAdapter(RuntimeMessageAdapter<Object, Object> messageAdapter,
                List<TypeAdapter<Object>> fieldAdapters, TypeAdapter<Object> namesAdapter) {
            this.messageAdapter = messageAdapter;
            this.fieldAdapters = fieldAdapters;
            this.namesAdapter = namesAdapter;
        }

        @Override
        public void write(JsonWriter out, Object message) throws IOException {
            out.beginObject();
            try {
                messageAdapter.writeAllFields(message, fieldAdapters, namesAdapter, (name, value, adapter) -> {
                    try {
                        out.name(name);
                        adapter.write(out, value);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    return Unit.INSTANCE;
                });
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
            out.endObject();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object read(JsonReader in) throws IOException {
            Object builder = messageAdapter.newBuilder();
            FieldOrOneOfBinding<Object, Object>[] bindings = messageAdapter.getFieldBindingsArray();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                int index = messageAdapter.getJsonNames().indexOf(name);
                if (index < 0) index = messageAdapter.getJsonAlternateNames().indexOf(name);
                if (index < 0 || in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    continue;
                }
                Object value = fieldAdapters.get(index).read(in);
                if (value != null) bindings[index].set(builder, value);
            }
            in.endObject();
            return ((Message.Builder) builder).build();
        }
    }

    /** Gives the runtime's field bindings Gson adapters: framework types, lists, maps, structs, formatted scalars. */
    private static final class GsonIntegration extends JsonIntegration<Gson, TypeAdapter<Object>> {
        @Override
        @SuppressWarnings("unchecked")
        public TypeAdapter<Object> frameworkAdapter(Gson gson, Type type) {
            return (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type)).nullSafe();
        }

        @Override
        public TypeAdapter<Object> listAdapter(TypeAdapter<Object> elementAdapter, boolean skipNulls) {
            return new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    out.beginArray();
                    for (Object element : (List<?>) value) elementAdapter.write(out, element);
                    out.endArray();
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    List<Object> list = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        Object element = elementAdapter.read(in);
                        if (element != null || !skipNulls) list.add(element);
                    }
                    in.endArray();
                    return list;
                }
            }.nullSafe();
        }

        @Override
        @SuppressWarnings("unchecked")
        public TypeAdapter<Object> mapAdapter(Gson gson, JsonFormatter<?> keyFormatter, TypeAdapter<Object> valueAdapter) {
            JsonFormatter<Object> keys = (JsonFormatter<Object>) keyFormatter;
            return new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    out.beginObject();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        out.name(String.valueOf(keys.toStringOrNumber(entry.getKey())));
                        valueAdapter.write(out, entry.getValue());
                    }
                    out.endObject();
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    Map<Object, Object> map = new LinkedHashMap<>();
                    in.beginObject();
                    while (in.hasNext()) {
                        Object key = keys.fromString(in.nextName());
                        Object value = valueAdapter.read(in);
                        if (key != null && value != null) map.put(key, value);
                    }
                    in.endObject();
                    return map;
                }
            }.nullSafe();
        }

        @Override
        @SuppressWarnings("unchecked")
        public TypeAdapter<Object> structAdapter(Gson gson) {
            return (TypeAdapter<Object>) gson.getAdapter(Object.class);
        }

        @Override
        @SuppressWarnings("unchecked")
        public TypeAdapter<Object> formatterAdapter(JsonFormatter<?> formatter) {
            JsonFormatter<Object> format = (JsonFormatter<Object>) formatter;
            return new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    Object formatted = format.toStringOrNumber(value);
                    if (formatted instanceof Number) out.value((Number) formatted);
                    else out.value(String.valueOf(formatted));
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    return format.fromString(in.nextString());
                }
            }.nullSafe();
        }
    }
}
