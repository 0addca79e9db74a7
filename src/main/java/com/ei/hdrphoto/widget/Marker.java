/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.ei.hdrphoto.widget;

public interface Marker {
}
