/*
 * Sorts a relative humidity reading into a comfort level by how far it lies from a target
 * humidity, using a 5% band for comport and a 10% band for the little_ levels.
 */
package app.obvavik;

public class HumidityClassifier {

    public enum HumidityLevel {
        none,
        comport,
        little_dry,
        dry,
        little_humid,
        humid,
    }

    /**
     * Every branch below assigns a level, so none is never returned; a NaN humidity fails each
     * comparison and ends as humid.
     */
    public HumidityLevel classify(float temperature, float humidity) {
        HumidityLevel level = HumidityLevel.none;

        // 적정 습도
        float standard = temperature * 6.0f * ((temperature - 24f) * 0.0f) + 40.0f;
        // For a finite temperature the first term of standard is multiplied by zero, so standard
        // is 40 and this half-width is 2; humidity 39 lies within 38..42 and is comport, and both
        // ends count.
        float plus_minus_5 = 0.05f * standard;

        if ((humidity >= standard - plus_minus_5) && (humidity <= standard + plus_minus_5)) {
            level = HumidityLevel.comport;

        } else {
            // Around 40 this is 4: 37 gives little_dry, 43 gives little_humid, 30 gives dry and 50
            // gives humid.
            float plus_minus_10 = 0.1f * standard;
            if ((humidity >= standard - plus_minus_10) && (humidity <= standard + plus_minus_10)) {
                if (humidity < standard) {
                    level = HumidityLevel.little_dry;
                } else {
                    level = HumidityLevel.little_humid;
                }
            } else {
                if (humidity < standard) {
                    level = HumidityLevel.dry;
                } else {
                    level = HumidityLevel.humid;
                }
            }
        }
        return level;
    }
}
