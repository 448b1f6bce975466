/*
 * Checks ResourceIdHelper's lookup by name against the generated R class: known drawable, raw and
 * string names resolve to the values R holds. An unknown name or an empty type gives -1, and an
 * unknown string name gives null.
 */
package com.tellatra.metaldetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void namesResolveThroughR() {
		assertEquals(R.drawable.titlebar_help, ResourceIdHelper.getResourceId(context, "drawable", "titlebar_help"));
		assertEquals(R.raw.warning, ResourceIdHelper.getResourceId(context, "raw", "warning"));
		assertEquals("MetalDetect", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
	}

	@Test
	public void unknownOrEmptyNamesGiveNoResource() {
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", "missing"));
		// An empty type string is handled like an unknown name and gives -1 instead of throwing.
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "", "bg"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "missing"));
	}
}
