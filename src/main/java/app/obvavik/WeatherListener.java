/*
 * Single-method callback through which weather and region lookups hand back their parsed marker
 * and the kind of update.
 */
package app.obvavik;

/**
 * Receives a weather or region result: 1 region name, 2 Korean weather, 3 weather with place name,
 * and a null marker with 0 when the request failed or timed out.
 */
public interface WeatherListener {
    void onWeatherResult(MapMarker info, int update);
}
