/*
 * Jackson fills this entry through its setters, mapping each one to the JSON field of the same
 * name. Unknown fields are skipped, and a missing field stays null.
 */
package home.solo.plugin.weather.bean;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the condition-wallpaper list: the codes it serves and its day and night images.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionWallpaper {
    /**
     * The condition codes this entry serves, held as integers, unlike the string codes of
     * Condition and Forecast.
     */
    private List<Integer> condition_code;
    private String day_url;
    /**
     * Read from the JSON field spelled exactly like this name.
     */
    private String nignt_url;

    public List<Integer> getCondition_code() {
        return condition_code;
    }

    public void setCondition_code(List<Integer> condition_code) {
        this.condition_code = condition_code;
    }

    public String getDay_url() {
        return day_url;
    }

    public void setDay_url(String day_url) {
        this.day_url = day_url;
    }

    public String getNignt_url() {
        return nignt_url;
    }

    public void setNignt_url(String nignt_url) {
        this.nignt_url = nignt_url;
    }
}
