// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name and its arguments, as Dart's MethodChannel sends them. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /** The value of key in a map argument (null when there is none). */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) return null;
        if (arguments instanceof Map) return (T) ((Map<?, ?>) arguments).get(key);
        // In argument and hasArgument, a JSONObject argument throws here, whereas Flutter's
        // MethodCall reads its keys.
        throw new ClassCastException();
    }

    public boolean hasArgument(String key) {
        if (arguments == null) return false;
        if (arguments instanceof Map) return ((Map<?, ?>) arguments).containsKey(key);
        throw new ClassCastException();
    }
}
