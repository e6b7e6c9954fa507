/*
 * Drives a compass arrow from the accelerometer and magnetometer. start registers this listener
 * for both sensors. Each event smooths the readings and turns them into an azimuth of 0 to 360
 * degrees. The arrow image is then rotated by an animation. In bearing mode the arrow is shown
 * relative to a set bearing, and it is not moved until that bearing is given.
 */
package com.caldedex.driver.extra

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView

class Compass(internal var activity: FragmentActivity) : SensorEventListener {

    private val sensorManager: SensorManager
    // null on a device without the sensor: start then fails to register and stops
    private val gsensor: Sensor?
    private val msensor: Sensor?
    private val mGravity = FloatArray(3)
    private val mGeomagnetic = FloatArray(3)
    private var azimuth = 0f
    /**
     * Angle the arrow was last animated to; each new animation starts from it.
     */
    private var currentAzimuth = 0f
    private var bearing = false
    /**
     * -1 means no bearing has been set, so bearing mode leaves the arrow alone.
     */
    private var bearingDegrees = -1f
    var arrowView: ImageView? = null

    init {
        sensorManager = activity.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    }


    fun start() {

        val gsResult = sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME)
        val msResult = sensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME)
        // If either registration fails, both sensors are unregistered.
        if (!msResult || !gsResult) {
            stop()
        }
    }

    fun startBearing() {
        bearing = true
        start()
    }

    fun setBearingDegrees(bearingDegrees:Float) {
        this.bearingDegrees = bearingDegrees
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    fun stopBearing() {
        bearing = false
        stop()
    }

    private fun adjustArrow() {
        if (arrowView == null) {
            Log.e(TAG, "arrow view is not set")
            return
        }
        // Both angles are negated so the image turns against the heading, pivoting on its centre;
        // at azimuth 90 the arrow ends at -90.
        val an = RotateAnimation(-currentAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        )
        currentAzimuth = azimuth
        an.duration = 250L
        an.repeatCount = 0
        // Keeps the final rotation once the animation ends instead of snapping back.
        an.fillAfter = true
        arrowView!!.startAnimation(an)
    }

    override fun onSensorChanged(event: SensorEvent) {
        synchronized(this) {
            // Each update keeps 97% of the old value and adds 3% of the new one: from 0 with a
            // reading of 9.8, the stored value becomes 0.294.
            val alpha: Float = 0.97f
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0]
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1]
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2]
            }
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0]
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1]
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2]
            }
            val R = FloatArray(9)
            val I = FloatArray(9)
            val success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic)
            if (success) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(R, orientation)
                // getOrientation gives the azimuth in radians from -π to π; after converting to
                // degrees, adding 360 and taking mod 360 maps -90 to 270.
                azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
                azimuth = (azimuth + 360) % 360
                if (bearing) {
                    if (bearingDegrees != -1f) {
                        // The result can be negative, for example 30 - 90 = -60, which leaves the
                        // arrow turned +60.
                        azimuth -= bearingDegrees
                        adjustArrow()
                    }
                } else {
                    adjustArrow()
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    companion object {
        private var TAG = "Compass"
    }
}
