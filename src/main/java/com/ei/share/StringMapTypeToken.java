/*
 * Carries the generic type Map<String, String> so that Gson can deserialize JSON objects into
 * string-to-string maps.
 */
package com.ei.share;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class StringMapTypeToken extends
        TypeToken<Map<String, String>> {
    final EIShare share;

    StringMapTypeToken(EIShare eishare) {
        super();
        share = eishare;
    }
}
