/*
 * Parses a weather JSON text into a MapMarker, reading temperature and humidity from the main
 * object, the place name, and a description from the weather array.
 */
package app.obvavik;

import java.io.IOError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {
    /**
     * Kept between calls, so a later parse that fails on invalid JSON returns the marker from the
     * previous call.
     */
    public MapMarker weather;

    public MapMarker parseWeather(String input) {
        // Null input returns null without touching the stored marker.
        if (input == null) return null;
        try {
            JSONObject json = new JSONObject(input);

            weather = new MapMarker();

            JSONObject main = json.getJSONObject("main");
            // getInt truncates decimals, so a temp of 21.7 becomes 21.
            weather.temperature = main.getInt("temp");
            weather.humidity = main.getInt("humidity");
            weather.name = json.getString("name");

            JSONArray jArray = json.getJSONArray("weather");
            // Each entry overwrites description, so only the last description is kept.
            for (int i = 0; i < jArray.length(); i++){
                // Each element must be a JSON object; any other element throws ClassCastException,
                // which neither catch handles.
                JSONObject object = (JSONObject) jArray.get(i);
                weather.description = object.getString("description");
            }
        } catch (IOError ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            // A missing key leaves a partly filled new marker, which is still returned.
            ex.printStackTrace();
        }
        return weather;
    }
}
