/*
 * Checks HumidityClassifier's five bands around a fixed 40 percent standard, probing each edge and
 * a point just past it.
 */
package app.obvavik;

import static org.junit.Assert.assertEquals;

import app.obvavik.HumidityClassifier.HumidityLevel;

import org.junit.Test;

public class HumidityClassifierTest {
    private final HumidityClassifier classifier = new HumidityClassifier();

    @Test
    public void bandsAroundFortyPercentIncludeTheirEdges() {
        // The bands as asserted: comport is 38 to 42 inclusive, little_dry is 36 up to 38,
        // little_humid is above 42 through 44, dry is below 36 and humid is above 44.
        assertEquals(HumidityLevel.comport, classifier.classify(24, 38));
        assertEquals(HumidityLevel.comport, classifier.classify(24, 42));
        assertEquals(HumidityLevel.little_dry, classifier.classify(24, 37.9f));
        assertEquals(HumidityLevel.little_dry, classifier.classify(24, 36));
        assertEquals(HumidityLevel.little_humid, classifier.classify(24, 42.1f));
        assertEquals(HumidityLevel.little_humid, classifier.classify(24, 44));
        assertEquals(HumidityLevel.dry, classifier.classify(24, 35.9f));
        assertEquals(HumidityLevel.humid, classifier.classify(24, 44.1f));
    }

    @Test
    public void temperatureDoesNotMoveTheStandard() {
        // 40 percent stays comport at both 0 and 35 degrees, so the temperature argument does not
        // shift the bands.
        assertEquals(HumidityLevel.comport, classifier.classify(0, 40));
        assertEquals(HumidityLevel.comport, classifier.classify(35, 40));
    }
}
