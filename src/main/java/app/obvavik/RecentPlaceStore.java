/*
 * Lazily created singleton over one static list of saved places; getItems returns that live list,
 * so adapters holding it see each later add and drain.
 */
package app.obvavik;

import java.util.ArrayList;
import java.util.List;

public class RecentPlaceStore {

    public static class SavedPlace {
        public String name;
        public String address;
        public String memo;
        public String latitude;
        public String longitude;
    }

    public static RecentPlaceStore instance;
    /**
     * Static and shared by every instance, so all holders of getItems see the same contents.
     */
    public static final List<SavedPlace> items = new ArrayList<>();

    public static RecentPlaceStore getInstance() {
        if (instance == null) {
            instance = new RecentPlaceStore();
        }
        return instance;
    }

    /**
     * Returns the size before clearing: with 3 places it returns 3 and leaves the list empty;
     * callers use a result above 0 to decide whether to redraw.
     */
    public static int drain() {
        int count = items.size();
        items.clear();
        return count;
    }

    public List<SavedPlace> getItems() {
        return items;
    }

    public void add(SavedPlace item) {
        items.add(item);
    }
}
