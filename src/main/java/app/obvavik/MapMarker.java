/*
 * Plain holder of public fields for one marker; name also has a setter.
 */
package app.obvavik;

public class MapMarker {
    public int temperature;
    public int humidity;
    public String name;
    public String description;

    public void setName(String name) {
        this.name = name;
    }

}
