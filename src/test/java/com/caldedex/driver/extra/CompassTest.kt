package com.caldedex.driver.extra

import android.support.v4.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompassTest {
    /** The device here has no accelerometer and no magnetometer, as some phones: the compass is made and started all the same. */
    @Test
    fun aDeviceWithoutTheSensorsStillGetsACompass() {
        Compass(Robolectric.buildActivity(FragmentActivity::class.java).get()).start()
    }
}
