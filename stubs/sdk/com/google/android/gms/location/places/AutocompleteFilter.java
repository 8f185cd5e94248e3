// Replacement for Google Places (com.google.android.gms.location.places) used by this project's build: a small
// working autocomplete and place lookup over the places of sdkstub/places.txt (sdkstub.PlaceData).
package com.google.android.gms.location.places;

/** Not used: every place matches. */
public class AutocompleteFilter {
}
