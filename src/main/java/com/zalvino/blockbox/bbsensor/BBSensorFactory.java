package com.zalvino.blockbox.bbsensor;

import android.content.Context;

/*
 * Factory for easy creation of Sensors
 *
 * Supports following sensors:
 *  - accelerometer
 *  - gyroscope
 *  - magnetometer
 *  - orientation
 *
 * Supports several create methods:
 *  - just specifying the sensor type
 *  - specifying the sensor type and the sensor speed
 *  - specifying the sensor type and the low pass filter
 *  - specifying the sensor type and the sensor speed and the low pass filter
 */
public class BBSensorFactory
{
    /**
     * Creates a sensor
     * @param context The Android Context object
     * @param sensorType The type of the sensor
     *                   possible values:
     *                   0 (accelerometer)
     *                   1 (gyroscope)
     *                   2 (magnetometer)
     *                   3 (orientation)
     * @return the created sensor, null if sensor is not available on this device or the sensorType was not specified correctly
     */
    public static BBSensor createSensor(Context context, int sensorType)
    {
        // Speed and filter keep their defaults: SENSOR_DELAY_NORMAL and a filter of 1.
        return createSensorForType(context, sensorType);
    }

    /**
     * Creates a sensor with the specified sensor speed
     * @param context The Android Context object
     * @param sensorType The type of the sensor
     *                   for possible values see createSensor(Context context, int sensorType)
     * @param sensorSpeed The preferred sensor speed
     *                    possible values (for the 4 possible values you must use the constants of the Android Sensor Manager):
     *                    SensorManager.SENSOR_DELAY_NORMAL
     *                    SensorManager.SENSOR_DELAY_UI
     *                    SensorManager.SENSOR_DELAY_GAME
     *                    SensorManager.SENSOR_DELAY_FASTEST
     * @return the created sensor, null if sensor is not available on this device or the sensorType was not specified correctly
     */
    public static BBSensor createSensor(Context context, int sensorType, int sensorSpeed)
    {
        // createSensorForType returns null for an unknown type, so the setters are only called on
        // a real object.
        BBSensor sensor = createSensorForType(context, sensorType);
        if(sensor != null)
        {
            // The sensor is not started yet, so this only stores the speed and does not restart
            // anything.
            sensor.setSensorSpeed(sensorSpeed);
        }
        return sensor;
    }

    /**
     * Creates a sensor with the specified low pass filter value
     * @param context The Android Context object
     * @param sensorType The type of the sensor
     *                   for possible values see createSensor(Context context, int sensorType)
     * @param lowPassFilter the low pass filter value (between 0 and 1)
     * @return the created sensor, null if sensor is not available on this device or the sensorType was not specified correctly
     */
    public static BBSensor createSensor(Context context, int sensorType, float lowPassFilter)
    {
        BBSensor sensor = createSensorForType(context, sensorType);
        if(sensor != null)
        {
            // No range check happens here. Values outside 0 to 1 are stored as given and used by
            // lowPass as they are.
            sensor.setLowPassFilter(lowPassFilter);
        }
        return sensor;
    }

    /**
     * Creates a sensor with the specified sensor speed and low pass filter value
     * @param context The Android Context object
     * @param sensorType the type of the sensor
     *                   for possible values see createSensor(Context context, int sensorType)
     * @param sensorSpeed The preferred sensor speed
     *                    possible values (for the 4 possible values you must use the constants of the Android Sensor Manager):
     *                    SensorManager.SENSOR_DELAY_NORMAL
     *                    SensorManager.SENSOR_DELAY_UI
     *                    SensorManager.SENSOR_DELAY_GAME
     *                    SensorManager.SENSOR_DELAY_FASTEST
     * @param lowPassFilter the low pass filter value (between 0 and 1)
     * @return the created sensor, null if sensor is not available on this device or the sensorType was not specified correctly
     */
    public static BBSensor createSensor(Context context, int sensorType, int sensorSpeed, float lowPassFilter)
    {
        BBSensor sensor = createSensorForType(context, sensorType);
        if(sensor != null)
        {
            // The order does not matter, because neither setter starts the sensor.
            sensor.setSensorSpeed(sensorSpeed);
            sensor.setLowPassFilter(lowPassFilter);
        }
        return sensor;
    }

    /**
     * creates a sensor object with the implementation belonging to the specified sensor type
     * the parameters for this are equal to the other createSensorFor... methods
     * @param context The Android Context object
     * @param sensorType the type of the sensor
     *                   for possible values see createSensor(Context context, int sensorType)
     * @return the created sensor, null if sensor is not available on this device or the sensorType was not specified correctly
     */
    protected static BBSensor createSensorForType(Context context, int sensorType)
    {
        // Any type other than 0 to 3 leaves sensor null, and null is returned.
        BBSensor sensor = null;
        if(sensorType == 0)
        {
            sensor = BBAccelerometerSensor.initAccelerometerSensor(context);
        }
        else if (sensorType == 1)
        {
            sensor = BBGyroscopeSensor.initGyroscopeSensor(context);
        }
        else if (sensorType == 2)
        {
            sensor = BBMagnetometerSensor.initMagnetometerSensor(context);
        }
        else if (sensorType == 3)
        {
            sensor = BBOrientationSensor.initOrientationSensor(context);
        }
        return sensor;
    }
}
