/*
 * Turns the phone's magnetic field sensor into a metal detector. It shows the field strength and a
 * green or red light, and above a threshold of 200 it vibrates and plays a warning sound.
 * pluginOnCreate looks up the sensor. pluginOnResume registers the listener and builds a fresh
 * MediaPlayer, and pluginOnPause unregisters it and releases the player, so callbacks and sound
 * live only between a resume and the next pause. getStringArray stores the Chinese or English
 * table in STRING, which the body layout and the sensor callback read by index.
 */
package com.tellatra.metaldetect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class MetaldetectActivity extends BaseActivity {
	private float magneticX;// 记录三个方向的磁场值
	private float magneticY;
	private float magneticZ;
	/**
	 * Length of the three-axis field vector, in micro-tesla.
	 */
	private double magnitude;// 总的磁场大小
	private SensorManager sensorManager = null;// 感应器管理器
	private Sensor magnetic = null;// 磁场传感器
	/**
	 * Folder name under the app files directory where plugin images and sounds are unpacked.
	 */
	private static String CURR_APK_NAME = "metaldetect";
	/**
	 * Slots 5 and 6 are the no-metal and metal-found labels, and slot 7 is the missing-sensor
	 * message.
	 */
	private static String[] MYSTRING_EN = { "MetalDetect",
			"Start the software to detect metals. Move it close to the object and if the numerical indicator is larger than 200, then metal is nearby. The precision of the tool depends on your phone and cannot be 100% accurate. Please be careful.",
			"The metal detector can help you finding magnetic fields. You can use it to find metals. The intuitive value indicator helps you to save the money for a professional detector.",
			"APP Share",
			"The metal detector can help you finding magnetic fields. You can use it to find metals. The intuitive value indicator helps you to save the money for a professional detector. Download:http://en.apps.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_metaldetect",
			"No Metal Detected", "Find Metals！",
			"this phone without sensor,the software couldn't work",
			"http://en.apps.example/feedback?stype1=feedback_20&stype2=plugin_metaldetect"
			};
	private static String[] MYSTRING_CN = { "金属探测仪",
			"打开软件，靠近金属，下方的数值实时显示，数值超过200即理论上发现金属，会伴有警告音",
			"金属探测仪是一款能够帮你探测磁场的工具软件，你可以用它寻找任何金属物品。用法简单，读数清晰，让你不用花费一分钱，轻松拥有",
			"安卓应用分享",
			"能够帮你探测磁场的工具软件，你可以用它寻找任何金属物品。不用花费一分钱，轻松拥有专业的金属探测仪。点击下载：http://cn.apps.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_metaldetect",
			"没有发现金属", "发现金属",
			"手机没有相应的传感器，无法正常使用本软件",
			"http://cn.apps.example/feedback?stype1=feedback_20&stype2=plugin_metaldetect"
			};
	/**
	 * Stays empty until getStringArray runs; the title bar build calls it before getLayoutBody
	 * reads slot 5.
	 */
	private String[] STRING = {};
	private ImageView bgImg;
	private ImageView lightImg;
	private TextView utText;
	private TextView stateText;
	private MediaPlayer mPlayer;
	private RelativeLayout layout;
	private Vibrator mVibrator;
	/**
	 * Rounds to one decimal and keeps a leading zero: 215.37 shows as "215.4", and 0.04 as "0.0".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0");// 保留一位小数
	/**
	 * A value of exactly 200 still counts as no metal.
	 */
	private int thresholds = 200;
	static final int ID_BG = 0x1001;
	static final int ID_UTTEXT = 0x1002;

	// 感应器事件监听器
	SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			switch (sensorType) {
			case Sensor.TYPE_MAGNETIC_FIELD:
				magneticX = event.values[0];
				magneticY = event.values[1];
				magneticZ = event.values[2];
				// For a reading of (30, 40, 0) the magnitude is sqrt(900+1600) = 50, which stays
				// green.
				magnitude = Math.sqrt(magneticX * magneticX + magneticY
						* magneticY + magneticZ * magneticZ);
				// Below or at the threshold, the green light shows and any playing warning is
				// paused rather than stopped, so start can resume it.
				if (magnitude <= thresholds) {
					stateText.setText(STRING[5]);
					lightImg.setImageDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,"green.png"));
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
					}
				} else if (magnitude > thresholds) {
					stateText.setText(STRING[6]);
					lightImg.setImageDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,"red.png"));

					// Every reading above the threshold vibrates for 500 ms and calls start again,
					// so the alarm repeats while the field stays high.
					vibrate(mHostActivity, 500);
					mPlayer.start();
				}
				utText.setText(df.format(magnitude));
				break;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * The vibrator service is fetched anew on each call.
	 */
	private static void vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	@Override
	public View getLayoutBody() {
		int width, height;
		if (mStartFromToolbox) {
			width = mHostActivity.getWindowManager().getDefaultDisplay()
					.getWidth();
			height = mHostActivity.getWindowManager().getDefaultDisplay()
					.getHeight();
		} else {
			width = getWindowManager().getDefaultDisplay().getWidth();
			height = getWindowManager().getDefaultDisplay().getHeight();
		}
		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);

		bgImg = new ImageView(mHostActivity);
		bgImg.setId(ID_BG);
		bgImg.setImageDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,"bg.png"));
		bgImg.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				height * 560 / 800);
		bgLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(bgImg, bgLp);

		utText = new TextView(mHostActivity);
		utText.setId(ID_UTTEXT);
		utText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		utText.setText("135");
		utText.setTextSize(25);
		utText.setTextColor(Color.rgb(43, 174, 5));
		utText.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams utTextLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		utTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		utTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The reading sits 12/800 of the height above the bottom, and the light 68/800 above it.
		utTextLp.bottomMargin = height * 12 / 800;
		layout.addView(utText, utTextLp);

		lightImg = new ImageView(mHostActivity);
		lightImg.setImageDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,"green.png"));
		lightImg.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams lightLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lightLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lightLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lightLp.bottomMargin = height * 68 / 800;
		layout.addView(lightImg, lightLp);

		stateText = new TextView(mHostActivity);
		stateText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Reads slot 5 safely only because the title bar, built first in getContentView, already
		// filled STRING.
		stateText.setText(STRING[5]);
		// Only an exact 480x800 pixel screen gets the smaller text.
		if (width == 480 && height == 800)
			stateText.setTextSize(23);
		else
			stateText.setTextSize(25);
		stateText.setTextColor(Color.rgb(64, 64, 64));
		stateText.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams stateTextLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		stateTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		stateTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A margin of 586/800 places the state text above the 560/800-high dial.
		stateTextLp.bottomMargin = height * 586 / 800;
		layout.addView(stateText, stateTextLp);
		return layout;
	}

	@Override
	public void pluginOnResume() {
		// 给传感器注册 感应器事件监听器
		sensorManager.registerListener(sensorEventListener, magnetic,
				SensorManager.SENSOR_DELAY_NORMAL);

		// 准备铃声
		String soundFilePathPrefix = mHostActivity.getFilesDir().getAbsolutePath() + "/" + getPluginApkname() + "/res/raw/";
		// A new player on each resume, because pluginOnPause releases the previous one.
		mPlayer = new MediaPlayer();
		try {
			if(mStartFromToolbox){
				String mp3FilePath = soundFilePathPrefix + "warning.mp3";
				// Plugin mode plays the sound file unpacked under the plugin folder; standalone
				// mode uses the packaged raw resource through an android.resource URI.
				FileInputStream mp3Stream = new FileInputStream(new File(mp3FilePath));
				mPlayer.setDataSource(mp3Stream.getFD());
				mp3Stream.close();
			}else{
				Uri uri = Uri.parse("android.resource://" + mHostActivity.getPackageName() + "/" + ResourceIdHelper.getResourceId(mHostActivity, "raw", "warning"));
				mPlayer.setDataSource(mHostActivity, uri);
			}
			// Preparation finishes in the background, and the sensor callback may call start on
			// the player meanwhile.
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void pluginOnPause() {
		// 取消注册 感应器事件监听器
		sensorManager.unregisterListener(sensorEventListener);

		// Stopped only if playing, then released in every case.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		mPlayer.release();
	}

	@Override
	public void pluginOnCreate() {
		sensorManager = (SensorManager) mHostActivity
				.getSystemService(SENSOR_SERVICE);
		magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// The toast only warns: setup goes on, and resume still registers with the null sensor.
		if (magnetic == null) {// 该手机不存在磁场感应器
			Toast.makeText(mHostActivity, STRING[7], Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public String[] getStringArray() {
		// Replaces STRING on every call, so the table follows the language found in onCreate.
		if(mIsLangChinese){
			STRING = MYSTRING_CN;
		}else{
			STRING = MYSTRING_EN;
		}
		return STRING;
	}

	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}

}
