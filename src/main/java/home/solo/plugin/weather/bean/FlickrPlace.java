package home.solo.plugin.weather.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The place lookup's answer without its jsonFlickrApi( ) wrapper.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlickrPlace {
    private Places places;

    public Places getPlaces() {
        return places;
    }

    public void setPlaces(Places places) {
        this.places = places;
    }
}
