// Replacement for the AMap search SDK (com.amap.api.services) used by this project's build: a small working search
// over the places of sdkstub/places.txt (sdkstub.PlaceData); asynchronous results come on the main thread, code 0.
package com.amap.api.services.geocoder;

/** Result of a forward geocode, which nothing here starts. */
public class GeocodeResult {
}
