/*
 * Wind values of a city's forecast, kept as the service's strings; DatabaseHelper stores the three
 * properties as the chill, direction and speed columns of tb_wind.
 */
package home.solo.plugin.weather.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A JSON answer with more fields than these three still maps without error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Wind {
    private String chill;
    private String direction;
    private String speed;

    public String getChill() {
        return chill;
    }

    public void setChill(String chill) {
        this.chill = chill;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
