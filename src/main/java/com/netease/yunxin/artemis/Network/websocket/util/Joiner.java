/*
 * Turns each element of a collection into text with String.valueOf and joins them with a separator
 * between neighbours. A null or empty collection yields "".
 */
package com.netease.yunxin.artemis.Network.websocket.util;

import java.util.Collection;
import java.util.Iterator;

public final class Joiner {
    public static <T> String join(Collection<T> values, String separator) {
        Transformer<T, String> transformer = value -> String.valueOf(value);
        StringBuilder buf = new StringBuilder();
        if (values == null || values.isEmpty()) {
            return "";
        }
        Iterator<T> parts = values.iterator();
        int index = 0;
        while (parts.hasNext()) {
            String part = transformer.transform(parts.next());

            // Adds no separator before the first element: [a, b, c] with "\n" gives "a\nb\nc".
            if (index++ > 0) {
                buf.append(separator);
            }
            buf.append(part);
        }
        return buf.toString();
    }

    /**
     * Single-method interface, so the lambda in join can implement it.
     */
    public interface Transformer<T, S> {
        S transform(final T t);
    }
}
