/*
 * Turns device sensor readings into azimuth, pitch and roll in degrees and passes them to the
 * listener on each sensor event. On API level 7 and below it reads the orientation sensor
 * directly; above that it keeps the latest accelerometer and magnetic field readings and combines
 * them through a rotation matrix. startSensor registers this object with the system sensor service
 * and stopSensor unregisters it.
 */
package jp.dorrevex.game.event;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

/**
 * センサーイベント取得クラス
 */
public class SensorUnit implements
		SensorEventListener {
	/**
	 * 16 entries is a 4x4 matrix, a length that getRotationMatrix accepts.
	 */
	private static final int MATRIX_SIZE = 16;
	/** 回転行列 */
	private float[] sensorR = new float[MATRIX_SIZE];
	/** 回転行列変換 */
	private float[] sensorOutR = new float[MATRIX_SIZE];
	/**
	 * Receives the inclination matrix that getRotationMatrix fills in.
	 */
	private float[] sensorI = new float[MATRIX_SIZE];
	/** 磁気センサーの値を保持 */
	private float[] magneticValues = null;
	/** 加速度センサーの値を保持 */
	private float[] accelerometerValues = null;
	/** 角度値の保持 */
	private float[] orientationValues = new float[3];
	private SensorListener listener;
	/** センサーマネージャ */
	private SensorManager sensor;
	private Context context;

	public SensorUnit(Context context, SensorListener listener){
		this.context = context;
		this.listener = listener;
	}

	/** センサーの値の取得を開始します. */
	public void startSensor(){
		// The service is looked up on the first start only and reused on later starts.
		if(sensor==null){
			sensor = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}
		if(sensor!=null){
			// API level 7 and below use the first orientation sensor listed; later levels register
			// every magnetic field sensor and every accelerometer found.
			if(Build.VERSION.SDK_INT<=7){
				List<Sensor> list = sensor.getSensorList(Sensor.TYPE_ORIENTATION);
				if (list.size()>0) {
					Sensor s = list.get(0);
					sensor.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
				}
			}else {
				List<Sensor> list = sensor.getSensorList(Sensor.TYPE_ALL);
				for (Sensor s : list) {
					if(s.getType()==Sensor.TYPE_MAGNETIC_FIELD){
						sensor.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
					}
					if(s.getType()==Sensor.TYPE_ACCELEROMETER){
						sensor.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
					}
				}
			}
		}
	}

	/** センサーの値の取得を終了します. */
	public void stopSensor(){
		if(sensor!=null){
			// Unregisters this listener from all sensors at once.
			sensor.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Zero is passed on when no reading applies; on the newer path the listener gets 0, 0, 0
		// until both the magnetic and the accelerometer readings have arrived.
		float azimuth = 0;
		float pitch = 0;
		float roll = 0;
		if(Build.VERSION.SDK_INT<=7){
			if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){
				azimuth = event.values[0];
				pitch = event.values[1];
				roll = -event.values[2];
			}
		}else{
			if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
				// Copies are kept so each reading stays available until the other sensor reports.
				magneticValues = event.values.clone();
			}
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
				accelerometerValues = event.values.clone();
			}
			if(magneticValues!=null && accelerometerValues!=null){
				/* 取得したデータを元に回転行列を取得 */
				SensorManager.getRotationMatrix(sensorR, sensorI, accelerometerValues, magneticValues);
				/* 画面の向きで軸を変換 */
				if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					// In landscape the axes are remapped so pitch and roll follow the rotated
					// screen.
					SensorManager.remapCoordinateSystem(sensorR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, sensorOutR);
				}else{
					SensorManager.remapCoordinateSystem(sensorR, SensorManager.AXIS_X, SensorManager.AXIS_Y, sensorOutR);
				}
				/* 値の取得 */
				SensorManager.getOrientation(sensorOutR, orientationValues);
				// getOrientation gives radians from -π to π; for example -90° becomes 270°, so
				// azimuth stays in 0 to 360.
				azimuth = (float) Math.toDegrees(orientationValues[0]);
				if(azimuth<0){
					azimuth += 360;
				}
				pitch = (float) Math.toDegrees(orientationValues[1]);
				roll = (float) Math.toDegrees(orientationValues[2]);
			}
		}
		listener.sensor(azimuth, pitch, roll);
	}
}
