// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * The message supplier is called at once here, and an error carries no partial value;
     * DataFixerUpper's error keeps the supplier unevaluated until the message is asked for, and
     * can hold a partial result.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (message != null) throw exception.apply(message);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> fn) {
        return isSuccess() ? success(fn.apply(value)) : new DataResult<>(null, message);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<? extends T>> fn) {
        return isSuccess() ? (DataResult<T>) fn.apply(value) : new DataResult<>(null, message);
    }

    public DataResult<R> mapError(Function<String, String> fn) {
        return isSuccess() ? this : new DataResult<>(null, fn.apply(message));
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + message + "]";
    }
}
