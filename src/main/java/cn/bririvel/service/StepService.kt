/*
 * Counts steps in the background. onCreate registers a step-counter listener that passes each
 * reading to TodayStepHelper. The first reading starts a coroutine that syncs step info every ten
 * minutes. onDestroy unregisters the listener and cancels that coroutine.
 */
package cn.bririvel.service

import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

import cn.bririvel.util.TodayStepHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *description :后台服务，用于计步功能
 */
class StepService : Service() {

    /**
     * Lets the sync loop start once, on the first sensor event, rather than in onCreate.
     */
    private var isStepFirstUpdate = true
    private var stepListener: SensorEventListener? = null
    private var syncJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        val stepCountSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

        val mStepCountListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                // A null event or values array becomes 0, and the float reading is cut to an Int.
                TodayStepHelper.onStepChanged(event?.values?.get(0)?.toInt() ?: 0)
                Log.d("StepService", "onSensorChanged: ${event?.values?.get(0)}")

                if (isStepFirstUpdate) {
                    startSyncStepLoop()
                    isStepFirstUpdate = false
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                // 传感器精度更改时触发，此处不做处理
            }
        }
        sensorManager.registerListener(mStepCountListener, stepCountSensor, SensorManager.SENSOR_DELAY_NORMAL)
        // Kept so onDestroy can unregister this same listener instance.
        stepListener = mStepCountListener
    }

    // 每 10 分钟同步一次步数
    private fun startSyncStepLoop() {
        // The scope is not tied to the service, so only this stored Job lets onDestroy stop the
        // loop.
        syncJob = CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                TodayStepHelper.syncStepInfo()
                // 10 × 60 × 1,000 = 600,000 ms; each pass syncs first, then waits.
                delay(10 * 60 * 1_000)
            }
        }
    }

    override fun onDestroy() {
        stepListener?.let { (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(it) }
        stepListener = null
        syncJob?.cancel()
        syncJob = null
        super.onDestroy()
    }

    /**
     * Returning null makes the service unbindable, so it only runs when started.
     */
    override fun onBind(intent: Intent?) = null
}
