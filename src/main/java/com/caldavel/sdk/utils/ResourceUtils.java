/*
 * Looks up Android resource ids by name through reflection on the generated R classes of the
 * package set with setPackageName. Every typed getter hands its resource type to getResId.
 */
package com.caldavel.sdk.utils;

import java.lang.reflect.Field;

/**
 * 通过反射读取 <包名>.R 中的资源id，找不到时返回0
 */
public class ResourceUtils {
	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static int getLayoutId(String name) {
		return getResId("layout", name);
	}

	public static int getId(String name) {
		return getResId("id", name);
	}

	public static int getStringId(String name) {
		return getResId("string", name);
	}

	public static int getStyleId(String name) {
		return getResId("style", name);
	}

	public static int getDrawableId(String name) {
		return getResId("drawable", name);
	}

	public static int getAnimId(String name) {
		return getResId("anim", name);
	}

	// 读取 R$type 类的静态字段
	private static int getResId(String type, String name) {
		// Until setPackageName has been called, every lookup gives 0.
		if (packageName == null || name == null) {
			return 0;
		}
		try {
			// Example: package "a.b", type "id" and name "tv" read the static field a.b.R$id.tv; a
			// missing class or field also gives 0.
			Class<?> cls = Class.forName(packageName + ".R$" + type);
			Field field = cls.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
