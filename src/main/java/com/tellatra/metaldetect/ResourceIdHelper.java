/*
 * Looks up Android resource IDs by reflection on the app's generated R inner classes, and reads
 * string resources through that lookup; -1 marks any failed lookup.
 */
package com.tellatra.metaldetect;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {
	
	// get resource id from general resource type
	public static int getResourceId(Context context, String resourceTypeName, String resourceIdentifier) {
		int resourceId = -1;
		if (context == null || (TextUtils.isEmpty(resourceTypeName) || TextUtils.isEmpty(resourceIdentifier))) return resourceId;
		try {
			// Builds the binary nested class name, e.g. the package plus ".R$string", so that
			// Class.forName can load the inner class.
			String resourceClassName = context.getPackageName() + ".R$" + resourceTypeName;
			Class resourcesClass = Class.forName(resourceClassName);
			Field resourceField = resourcesClass.getField(resourceIdentifier);
			// The resource fields are static, so the object passed to getInt is ignored.
			resourceId = resourceField.getInt(resourcesClass);
		}catch (Exception e) {
			// A missing class or field is only printed, so the caller gets -1.
			e.printStackTrace();
		}
		return resourceId;
	}
	
	public static String getCustomVarInStringResource(Context context, String varName) {
		String varValue = null;
		int varResId = ResourceIdHelper.getResourceId(context, "string", varName);
		// Calls getString only when a real ID was found; otherwise the method returns null.
		if (varResId != -1) {
			varValue = context.getString(varResId);
		}
		return varValue;
	}
}
