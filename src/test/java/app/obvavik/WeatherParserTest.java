/*
 * Checks how WeatherParser maps fields and how it behaves on input it cannot parse.
 */
package app.obvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherParserTest {
    @Test
    public void readsFieldsAndKeepsTheLastDescription() {
        MapMarker weather = new WeatherParser().parseWeather("{\"name\":\"Busan\",\"main\":{\"temp\":21.7,\"humidity\":70},"
                + "\"weather\":[{\"description\":\"mist\"},{\"description\":\"light rain\"}]}");
        assertEquals("Busan", weather.name);
        // A temp of 21.7 becomes 21, cut rather than rounded; of the two weather entries, the
        // later description wins.
        assertEquals(21, weather.temperature);
        assertEquals(70, weather.humidity);
        assertEquals("light rain", weather.description);
    }

    @Test
    public void badJsonGivesThePreviousParseOrNull() {
        WeatherParser parser = new WeatherParser();
        // Unparsable text and null both give null when nothing has been parsed before.
        assertNull(parser.parseWeather("not json"));
        assertNull(parser.parseWeather(null));
        MapMarker first = parser.parseWeather("{\"name\":\"Seoul\",\"main\":{\"temp\":17,\"humidity\":40},\"weather\":[]}");
        // After a successful parse, bad input returns that same object rather than null, so the
        // parser keeps its last result.
        assertSame(first, parser.parseWeather("{"));
    }
}
