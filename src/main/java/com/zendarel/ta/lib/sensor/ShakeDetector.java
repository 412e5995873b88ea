/*
 * Turns accelerometer readings into shake events for a ShakeListener. The constructor registers
 * the detector with the sensor manager at normal delay, and unregister stops delivery. Each
 * reading is compared, at most once per 50 ms, with the last stored sample, and the change in the
 * x+y+z sum divided by the elapsed time gives a speed. Three readings faster than 300, each within
 * 500 ms of the previous spike, fire onShake.
 */
package com.zendarel.ta.lib.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zendarel.ta.lib.log.Logger;

public class ShakeDetector implements SensorEventListener {
    private SensorManager sensorManager;

    private long lastSampleTime;
    private long lastSpikeTime;
    private long lastShakeTime;
    /**
     * With these values and a sample time of 0, the first reading compares against a sum of -3
     * over the whole epoch time and yields a speed near zero.
     */
    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private float lastZ = -1.0f;
    private int shakeCount = 0;

    private Context context;

    private ShakeListener listener;

    public ShakeDetector(Context context){
        this.context = context;
        sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);

        register();
    }

    public void setListener(ShakeListener listener){
        this.listener = listener;
    }

    public void register(){
        sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL
        );
    }

    public void unregister(){
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final int type = event.sensor.getType();
        final float[] data = event.values;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            long currTime = System.currentTimeMillis();
            // More than 500 ms since the last spike discards earlier spikes, so the three spikes
            // must come close together.
            if(currTime-lastSpikeTime>500){
                shakeCount = 0;
            }
            // 每隔50毫秒，检测一次
            if (currTime - lastSampleTime > 50) {
                long sampleTimeDiff = currTime - lastSampleTime;

                // x+y+z 代表瞬时速度
                float diff = Math.abs(data[0] + data[1] + data[2] - lastX- lastY - lastZ);
                // If the sum changes by 2.0 over 60 ms, 2.0 / 60 * 10000 ≈ 333, above 300, so it
                // counts as a spike; 1.5 over 50 ms gives exactly 300 and does not.
                float speed = diff / sampleTimeDiff * 10000;
                // 如果瞬时速度大于threshold
                if(speed>100) {
                    Logger.debug(String.format("speed:%f", speed));
                }
                if(speed>300) {
                    Logger.debug(String.format("===tt==speed:%f  lastShake:%d", speed, (currTime-lastShakeTime)));
                    shakeCount++;
                    // Firing resets the counter, so the next shake needs three new spikes; it also
                    // requires more than 10 ms since the previous shake.
                    if(shakeCount>=3 && (currTime - lastShakeTime)>10) {
                        Logger.debug(String.format("===cc==speed:%f", speed));
                        lastShakeTime = currTime;
                        shakeCount = 0;
                        if(listener != null) {
                            listener.onShake();
                        }
                    }
                    // Updated after the count check, so the 500 ms window always runs from the
                    // latest spike.
                    lastSpikeTime = currTime;
                }

                // Only sampled readings are stored; readings within 50 ms of the last sample are
                // ignored entirely.
                lastSampleTime = currTime;
                lastX = data[0];
                lastY = data[1];
                lastZ = data[2];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public interface ShakeListener{
        public void onShake();
    }
}
