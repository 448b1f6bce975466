/*
 * Tests the screen when it is started on its own: start builds it through Robolectric, adds the
 * magnetic sensor before the lifecycle runs when asked, and drains the main looper. Helpers reach
 * private fields by reflection to read the text views, the light image and the media player, and
 * they feed fake sensor readings. The tests cover launcher resolution, layout, the warning
 * threshold, release and re-registration across pause and resume, the title-bar buttons and
 * Chinese strings. The static light, isGreen and isRed helpers are also used by HostedPluginTest.
 */
package com.tellatra.metaldetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MetaldetectActivityTest {
	private ActivityController<MetaldetectActivity> controller;
	private MetaldetectActivity activity;
	private Sensor magnetic;

	/** Starts the screen as the launcher does, on a phone with or without a magnetic sensor. */
	private void start(boolean withSensor) {
		// Registers media info for the warning sound's resource URI so the shadow MediaPlayer
		// accepts it when the screen sets it as the data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.tellatra.metaldetect/"
				+ R.raw.warning), new MediaInfo());
		controller = Robolectric.buildActivity(MetaldetectActivity.class);
		activity = controller.get();
		// The sensor has to be in the manager before setup runs the lifecycle, because the
		// listener is registered during that lifecycle.
		if (withSensor) {
			magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
			sensors().addSensor(magnetic);
		}
		controller.setup();
		// Runs work posted to the main thread during setup before any assertion reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * Uses the sensor stored by start(true); after start(false) it is null, so only call this on a
	 * phone with a sensor.
	 */
	private void read(float x, float y, float z) {
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {x, y, z})
				.setTimestamp(1).build());
	}

	private String text(String field) {
		return ((TextView) ReflectionHelpers.getField(activity, field)).getText().toString();
	}

	/** The colour at the centre of the light: the lights are plain discs. */
	static int light(Object plugin) {
		ImageView light = ReflectionHelpers.getField(plugin, "lightImg");
		Bitmap bitmap = ((BitmapDrawable) light.getDrawable()).getBitmap();
		// The cast assumes the light is a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * A colour counts only when one channel is more than twice the other: red 200 with green 50 is
	 * red, since 200 > 100, while 200 and 200 is neither green nor red.
	 */
	static boolean isGreen(int colour) {
		return Color.green(colour) > 2 * Color.red(colour);
	}

	static boolean isRed(int colour) {
		return Color.red(colour) > 2 * Color.green(colour);
	}

	private ShadowMediaPlayer player() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mPlayer"));
	}

	private Intent clickAndGetStarted(int id) {
		activity.findViewById(id).performClick();
		// Returns null when the click started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherOpensTitleBarOverBody() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// The manifest must route the launcher intent to this screen first.
		assertEquals(MetaldetectActivity.class.getName(), found.get(0).activityInfo.name);

		start(true);
		// The content view's first child holds the title bar at index 0 and the body at index 1.
		ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup titleBar = (ViewGroup) container.getChildAt(0);
		for (int id : new int[] {BaseActivity.ID_4_BTN_BACK, BaseActivity.ID_4_BTN_SHARE,
				BaseActivity.ID_4_BTN_FEEDBACK, BaseActivity.ID_4_BTN_HELP, BaseActivity.ID_5_BTN_HELP_BT}) {
			assertNotNull(titleBar.findViewById(id).getBackground());
		}
		assertEquals("MetalDetect", ((TextView) titleBar.getChildAt(3)).getText().toString());
		ImageView bg = (ImageView) container.getChildAt(1).findViewById(MetaldetectActivity.ID_BG);
		assertNotNull(bg.getDrawable());
		// 135 is shown before any sensor event arrives.
		assertEquals("135", text("utText"));
		assertEquals("No Metal Detected", text("stateText"));
		assertTrue(isGreen(light(activity)));
	}

	@Test
	public void fieldOverThresholdWarnsAndExactly200DoesNot() {
		start(true);
		// sqrt(30² + 0² + (-40)²) = sqrt(2500) = 50, shown with one decimal.
		read(30, 0, -40);
		assertEquals("50.0", text("utText"));

		// sqrt(120² + 160² + 100²) = sqrt(50000) ≈ 223.607, shown rounded as 223.6 and above the
		// threshold.
		read(120, 160, 100);
		assertEquals("223.6", text("utText"));
		assertEquals("Find Metals！", text("stateText"));
		assertTrue(isRed(light(activity)));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertEquals(State.STARTED, player().getState());

		// sqrt(120² + 160²) = exactly 200, which does not warn, so the check is strictly greater
		// than 200 and the sound is paused.
		read(120, 160, 0);
		assertEquals("200.0", text("utText"));
		assertEquals("No Metal Detected", text("stateText"));
		assertTrue(isGreen(light(activity)));
		assertEquals(State.PAUSED, player().getState());
	}

	@Test
	public void noSensorGivesLongToastAndScreenStillOpens() {
		start(false);
		assertEquals("this phone without sensor,the software couldn't work", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("135", text("utText"));
	}

	@Test
	public void pauseReleasesAndResumeRegistersAgain() {
		start(true);
		// The first player is kept, because after resume the field holds a new player while the
		// old one should have reached END, meaning released.
		ShadowMediaPlayer first = player();
		controller.pause();
		assertTrue(sensors().getListeners().isEmpty());
		assertEquals(State.END, first.getState());

		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// After resume the same listener object must be registered again for the magnetic sensor.
		assertTrue(sensors().hasListener(activity.sensorEventListener, magnetic));
		assertEquals(State.PREPARED, player().getState());
	}

	@Test
	public void backFinishes() {
		start(true);
		activity.findViewById(BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsSubjectAndText() {
		start(true);
		Intent share = clickAndGetStarted(BaseActivity.ID_4_BTN_SHARE);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals("APP Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The metal detector can help you"));
	}

	@Test
	public void feedbackOpensUrl() {
		start(true);
		Intent feedback = clickAndGetStarted(BaseActivity.ID_4_BTN_FEEDBACK);
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals("http://en.apps.example/feedback?stype1=feedback_20&stype2=plugin_metaldetect",
				feedback.getDataString());
	}

	@Test
	public void helpButtonBroadcastsHelp() {
		start(true);
		activity.findViewById(BaseActivity.ID_5_BTN_HELP_BT).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The help broadcast is the last one sent.
		Intent help = sent.get(sent.size() - 1);
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertEquals("MetalDetect", help.getStringExtra("appName"));
		assertTrue(help.getStringExtra("helpText").startsWith("Start the software"));
		assertTrue(help.getStringExtra("appDescribe").startsWith("The metal detector"));
		// Width must match the display exactly, while height is only checked to be positive.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, help.getIntExtra("width", -1));
		assertTrue(help.getIntExtra("height", -1) > 0);
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleUsesChineseTable() {
		start(false);
		assertEquals("没有发现金属", text("stateText"));
		assertEquals("手机没有相应的传感器，无法正常使用本软件", ShadowToast.getTextOfLatestToast());
		activity.findViewById(BaseActivity.ID_4_BTN_SHARE).performClick();
		assertEquals("安卓应用分享", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
