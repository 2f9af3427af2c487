// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary;

/** The outcome of a reader command: a value or an error. */
public abstract class Result<V, E> {
    public static <V, E> Result<V, E> success(V value) {
        return new Success<>(value);
    }

    public static <V, E> Result<V, E> error(E error) {
        return new Error<>(error);
    }

    public boolean isSuccess() {
        return this instanceof Success;
    }

    public boolean isError() {
        return this instanceof Error;
    }

    public Success<V, E> asSuccess() {
        return (Success<V, E>) this;
    }

    public Error<V, E> asError() {
        return (Error<V, E>) this;
    }

    public static final class Success<V, E> extends Result<V, E> {
        private final V value;

        Success(V value) {
            this.value = value;
        }

        public V getValue() {
            return value;
        }
    }

    public static final class Error<V, E> extends Result<V, E> {
        private final E error;

        Error(E error) {
            this.error = error;
        }

        public E getError() {
            return error;
        }

        @Override
        public String toString() {
            return String.valueOf(error);
        }
    }
}
