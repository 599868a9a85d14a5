/*
 * Jackson bean for the current condition. The list adapter parses code with Integer.parseInt to
 * pick an icon and a text. The temp value is in the channel's temperature unit and is converted to
 * the settings' unit before it is shown.
 */
package home.solo.plugin.weather.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Condition {
    private String code;
    private String date;
    private String temp;
    private String text;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
