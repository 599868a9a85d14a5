/*
 * Jackson fills each field by name through its setter and skips any field this class does not
 * list. A field missing from the input stays null.
 */
package home.solo.plugin.weather.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A search suggestion: the place name shown and the parts of its "d" field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City {
    /**
     * Kept as a string, like the WOEIDs that WeatherRefreshTask saves and fetches.
     */
    private String woeid;
    private String placeName;
    private String name;
    private String country;
    private String countryIsoCode;

    public String getWoeid() {
        return woeid;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }
}
