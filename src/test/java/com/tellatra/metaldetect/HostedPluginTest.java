/*
 * Runs the metal-detector screen as a plug-in inside a plain host Activity instead of launching it
 * directly. The host helper copies the drawable-xhdpi and raw resource folders from the source
 * tree into the host's files directory under metaldetect/res and optionally adds a magnetic
 * sensor. It then attaches the plug-in to the host and calls onCreate and onResume by hand. The
 * tests read the plug-in's private views by reflection and send sensor events and clicks through
 * the host.
 */
package com.tellatra.metaldetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Does a host's part only: unpacks the plug-in's files, creates it and forwards the calls. */
@RunWith(RobolectricTestRunner.class)
public class HostedPluginTest {
	private Activity host;
	private MetaldetectActivity plugin;

	private void host(Sensor magnetic) throws IOException {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		for (String dir : new String[] {"drawable-xhdpi", "raw"}) {
			File to = new File(host.getFilesDir(), "metaldetect/res/" + dir);
			to.mkdirs();
			// Paths are relative to the working directory, so the tests must run from the module
			// root; a missing folder makes listFiles return null and the loop throw.
			for (File file : new File("src/main/res/" + dir).listFiles()) {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath());
			}
		}
		if (magnetic != null) {
			shadowOf((SensorManager) host.getSystemService(Context.SENSOR_SERVICE)).addSensor(magnetic);
		}
		// Gives every data source an empty MediaInfo so the shadow player accepts whatever sound
		// the plug-in loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
		plugin = new MetaldetectActivity();
		// The host must be attached before onCreate, and the bundle flag marks the start as coming
		// from another activity.
		plugin.setActivity(host);
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
		plugin.onCreate(bundle);
		plugin.onResume();
	}

	@Test
	public void screenLandsOnHostAndActsOnIt() throws IOException {
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		host(magnetic);
		ImageView light = ReflectionHelpers.getField(plugin, "lightImg");
		// Read unscaled from the 64 px file; the packaged drawable would be scaled to the density.
		assertEquals(64, ((BitmapDrawable) light.getDrawable()).getBitmap().getWidth());
		assertEquals(light.getRootView(), host.getWindow().getDecorView());

		// A reading of (0, 0, 250) has magnitude 250, above the 200 that the other test shows is
		// not enough to warn.
		shadowOf((SensorManager) host.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(magnetic, new float[] {0, 0, 250}).setTimestamp(1).build());
		assertEquals("Find Metals！", ((TextView) ReflectionHelpers.getField(plugin, "stateText")).getText().toString());
		assertTrue(MetaldetectActivityTest.isRed(MetaldetectActivityTest.light(plugin)));

		host.findViewById(BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void noSensorToastsOnHost() throws IOException {
		host(null);
		assertEquals("this phone without sensor,the software couldn't work", ShadowToast.getTextOfLatestToast());
	}
}
