/*
 * Jackson bean for the channel's units, kept as the strings the answer gives. The list adapter
 * adds the pressure and distance units after the atmosphere values without converting them.
 * Temperatures, by contrast, are converted from this unit to the settings' unit before display.
 */
package home.solo.plugin.weather.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The units the service answers in: F, mi, in and mph when the query names none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Units {
    private String temperature;
    private String distance;
    private String pressure;
    private String speed;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
