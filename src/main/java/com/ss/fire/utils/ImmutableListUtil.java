/*
 * Copies an array into an unmodifiable list, throwing NullPointerException on any null element;
 * the list helpers in this package build through it.
 */
package com.ss.fire.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableListUtil {
    public static List toUnmodifiableList(Object[] objects) {
        ArrayList arrayList = new ArrayList(objects.length);
        for (Object obj : objects) {
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
