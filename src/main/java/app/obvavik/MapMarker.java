package app.obvavik;

/**
 * Plain holder with public fields; only name has a setter.
 */
public class MapMarker {
    public int index;
    public int distance;
    public String name;
    public String address;

    public void setName(String name) {
        this.name = name;
    }

}
