/*
 * Builds an unmodifiable, null-rejecting two-element list through ImmutableListUtil.
 */
package com.ss.fire.utils;

import java.util.List;

public final class PairListBuilder {
    public static <T> List<T> listOf(T first, T second) {
        return ImmutableListUtil.toUnmodifiableList(new Object[]{first, second});
    }
}
