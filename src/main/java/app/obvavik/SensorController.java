/*
 * Reads the device's relative humidity and ambient temperature sensors and passes each reading to
 * MainActivity. Temperature events store the latest temperature and report it, while humidity
 * events classify the reading against that stored temperature and report the humidity with its
 * level. stop unregisters these same listener objects, so they must be the ones registered.
 */
package app.obvavik;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fenvonix.genie.geniechokchok.MainActivity;

public class SensorController {

    public SensorManager sensorManager;
    public MainActivity activity;
    public Sensor humiditySensor;
    public Sensor temperatureSensor;
    public HumidityClassifier classifier;

    /**
     * 0 until the first temperature event, so earlier humidity readings are classified against 0
     * degrees.
     */
    public float temperature;

    public SensorController(MainActivity _activity) {
        activity = _activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Without a SensorManager both sensors stay null and hasSensors returns false.
        if (sensorManager != null) {
            humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
            temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        }
        classifier = new HumidityClassifier();
    }

    /**
     * Both sensors are needed, because the classification depends on the temperature as well as
     * the humidity.
     */
    public boolean hasSensors() {
        if (humiditySensor == null || temperatureSensor == null) {
            return false;
        }
        return true;
    }

    public SensorEventListener humidityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[0] is the relative humidity in percent for TYPE_RELATIVE_HUMIDITY.
            float humidity = sensorEvent.values[0];

            // Uses the temperature stored most recently, which may be stale if temperature events
            // come less often.
            HumidityClassifier.HumidityLevel level = classifier.classify(temperature, humidity);
            activity.updateHumidity(humidity, level);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SensorEventListener temperatureListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[0] is the ambient temperature in degrees Celsius.
            temperature = sensorEvent.values[0];
            activity.updateTemperature(temperature);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void stop() {
        // When either sensor is missing, nothing is unregistered.
        if (!hasSensors()) return;

        sensorManager.unregisterListener(humidityListener);
        sensorManager.unregisterListener(temperatureListener);
    }

}
