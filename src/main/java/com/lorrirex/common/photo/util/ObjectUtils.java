/*
 * Small helpers for null-safe equality and for boxing primitive arrays.
 */
package com.lorrirex.common.photo.util;

public class ObjectUtils {

	/**
	 * 两个对象是否相等, 都为null时也相等.
	 */
	public static boolean isEquals(Object actual, Object expected) {
		// The reference check covers both being null or the same object; otherwise actual's equals
		// decides, so a null actual with a non-null expected gives false.
		return actual == expected || (actual != null && actual.equals(expected));
	}

	/**
	 * long数组转为Long数组.
	 */
	public static Long[] transformLongArray(long[] source) {
		Long[] destin = new Long[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}

	/**
	 * int数组转为Integer数组.
	 */
	public static Integer[] transformIntArray(int[] source) {
		Integer[] destin = new Integer[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}
}
