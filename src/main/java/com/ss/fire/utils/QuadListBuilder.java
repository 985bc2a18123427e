/*
 * Builds an unmodifiable, null-rejecting four-element list through ImmutableListUtil.
 */
package com.ss.fire.utils;

import java.util.List;

public final class QuadListBuilder {
    public static <T> List<T> listOf(T first, T second, T third, T fourth) {
        return ImmutableListUtil.toUnmodifiableList(new Object[]{first, second, third, fourth});
    }
}
