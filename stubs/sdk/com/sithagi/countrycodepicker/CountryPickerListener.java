// Stand-in for the country code picker library's listener (see CountryPicker).
package com.sithagi.countrycodepicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode);
}
