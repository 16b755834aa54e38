/*
 * Lazily created singleton that collects address search results as name and coordinate entries in
 * one static list shared by every instance.
 */
package app.obvavik;

import java.util.ArrayList;
import java.util.List;

public class SearchResultStore {

    public static class Place {
        public String name;
        public String latitude;
        public String longitude;
    }

    public static SearchResultStore instance;
    /**
     * Static and shared, so clear on any instance empties the results for every holder of
     * getResults.
     */
    public static List<Place> results = new ArrayList<>();

    public static SearchResultStore getInstance() {
        if (instance == null) {
            instance = new SearchResultStore();
        }
        return instance;
    }

    public void clear() {
        results.clear();
    }

    /**
     * Coordinates are stored as the strings given, without parsing or validation.
     */
    public void add(String name, String lat, String lng) {
        Place place = new Place();
        place.name = name;
        place.latitude = lat;
        place.longitude = lng;
        results.add(place);
    }

    public List<Place> getResults() {
        return results;
    }

}
