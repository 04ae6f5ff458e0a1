package com.lorrirex.common.photo.util;

public class ArrayUtils {

	/**
	 * 是否为空.
	 *
	 * @param array
	 *            被检查的数组
	 * @return <code>true</code> 数组为null或者元素个数为0. <code>false</code> 数组中元素个数大于0.
	 */
	public static <V> boolean isEmpty(V[] array) {
		if (array == null) {
			return true;
		} else if (array.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 取得指定数据的上一个元素.
	 *
	 * @param srcArray
	 *            数组源
	 * @param target
	 *            定位目标数据
	 * @param defVal
	 *            定位回取不到时的返回数据
	 * @param isLoop
	 *            首位置取上一个数据的时候是否循环取得末端数据
	 * @return 目标数据的上一个，首位置的取上一个数据的时候：
	 * <ul>
	 * <li>isLoop为true，回去末端数据；
	 * <li>isLoop为false，回去defVal数据。
	 * </ul>
	 */
	public static <V> V getLast(V[] srcArray, V target, V defVal,
                                boolean isLoop) {
		if (isEmpty(srcArray)) {
			return defVal;
		}
		int position = getPosition(srcArray, target);
		// A target that is not in the array always yields defVal, whatever isLoop is.
		if (position == -1) {
			return defVal;
		} else if (position == 0) {
			// For {a, b, c} and target a, the result is c when isLoop is true and defVal
			// otherwise.
			return isLoop ? srcArray[srcArray.length - 1] : defVal;
		} else {
			return srcArray[position - 1];
		}
	}

	/**
	 * 取得指定数据的下一个元素.
	 *
	 * @param srcArray
	 *            数组源
	 * @param target
	 *            定位目标数据
	 * @param defVal
	 *            定位回取不到时的返回数据
	 * @param isLoop
	 *            尾位置取下一个数据的时候是否循环取得首端数据
	 * @return 目标数据的下一个，尾位置的取下一个数据的时候：
	 * <ul>
	 * <li>isLoop为true，回去首端数据；
	 * <li>isLoop为false，回去defVal数据。
	 * </ul>
	 */
	public static <V> V getNext(V[] srcArray, V target, V defVal,
                                boolean isLoop) {
		if (isEmpty(srcArray)) {
			return defVal;
		}
		// Uses the first match only, so with duplicates the result follows the earliest
		// occurrence.
		int position = getPosition(srcArray, target);
		if (position == -1) {
			return defVal;
		} else if (position == srcArray.length - 1) {
			// For {a, b, c} and target c, the result is a when isLoop is true and defVal
			// otherwise.
			return isLoop ? srcArray[0] : defVal;
		} else {
			return srcArray[position + 1];
		}
	}

	/**
	 * 取得指定数据的上一个元素，首位置的取上一个数据的时候定位回取不到时返回null。
	 *
	 * @see #getLast(Object[], Object, Object, boolean)
	 */
	public static <V> V getLast(V[] srcArray, V target, boolean isLoop) {
		// With a null default, callers must expect null when the target is missing or at the edge
		// without looping.
		return getLast(srcArray, target, null, isLoop);
	}

	/**
	 * 取得指定数据的下一个元素，尾位置的取下一个数据的时候定位回取不到时返回null。
	 *
	 * @see #getNext(Object[], Object, Object, boolean)
	 */
	public static <V> V getNext(V[] srcArray, V target, boolean isLoop) {
		return getNext(srcArray, target, null, isLoop);
	}
	
	/**
	 * 取得指定数据的上一个元素.
	 *
	 * @param srcArray
	 *            数组源
	 * @param target
	 *            定位目标数据
	 * @param defVal
	 *            定位回取不到时的返回数据
	 * @param isLoop
	 *            首位置取上一个数据的时候是否循环取得末端数据
	 * @return 目标数据的上一个，首位置的取上一个数据的时候：
	 * <ul>
	 * <li>isLoop为true，回去末端数据；
	 * <li>isLoop为false，回去defVal数据。
	 * </ul>
	 */
	public static long getLast(long[] srcArray, long target, long defVal,
                               boolean isLoop) {
		// The primitive versions throw on an empty array instead of returning defVal; a null array
		// fails when its length is read.
		if (srcArray.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		Long[] srcArr = ObjectUtils.transformLongArray(srcArray);
		// defVal is boxed here, so the result is never null and unboxing it is safe.
		Long val = getLast(srcArr, Long.valueOf(target), Long.valueOf(defVal), isLoop);
		return val.longValue();
	}

	/**
	 * 取得指定数据的下一个元素.
	 *
	 * @param srcArray
	 *            数组源
	 * @param target
	 *            定位目标数据
	 * @param defVal
	 *            定位回取不到时的返回数据
	 * @param isLoop
	 *            尾位置取下一个数据的时候是否循环取得首端数据
	 * @return 目标数据的下一个，尾位置的取下一个数据的时候：
	 * <ul>
	 * <li>isLoop为true，回去首端数据；
	 * <li>isLoop为false，回去defVal数据。
	 * </ul>
	 */
	public static long getNext(long[] srcArray, long target, long defVal,
                               boolean isLoop) {
		if (srcArray.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		Long[] srcArr = ObjectUtils.transformLongArray(srcArray);
		Long val = getNext(srcArr, Long.valueOf(target), Long.valueOf(defVal), isLoop);
		return val.longValue();
	}
	
	
	/**
	 * 取得指定数据的上一个元素.
	 *
	 * @param srcArray
	 *            数组源
	 * @param target
	 *            定位目标数据
	 * @param defVal
	 *            定位回取不到时的返回数据
	 * @param isLoop
	 *            首位置取上一个数据的时候是否循环取得末端数据
	 * @return 目标数据的上一个，首位置的取上一个数据的时候：
	 * <ul>
	 * <li>isLoop为true，回去末端数据；
	 * <li>isLoop为false，回去defVal数据。
	 * </ul>
	 */
	public static int getLast(int[] srcArray, int target, int defVal,
                              boolean isLoop) {
		if (srcArray.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		Integer[] srcArr = ObjectUtils.transformIntArray(srcArray);
		Integer val = getLast(srcArr, Integer.valueOf(target), Integer.valueOf(defVal), isLoop);
		return val.intValue();
	}

	/**
	 * 取得指定数据的下一个元素.
	 *
	 * @param srcArray
	 *            数组源
	 * @param target
	 *            定位目标数据
	 * @param defVal
	 *            定位回取不到时的返回数据
	 * @param isLoop
	 *            尾位置取下一个数据的时候是否循环取得首端数据
	 * @return 目标数据的下一个，尾位置的取下一个数据的时候：
	 * <ul>
	 * <li>isLoop为true，回去首端数据；
	 * <li>isLoop为false，回去defVal数据。
	 * </ul>
	 */
	public static int getNext(int[] srcArray, int target, int defVal,
                              boolean isLoop) {
		if (srcArray.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		Integer[] srcArr = ObjectUtils.transformIntArray(srcArray);
		Integer val = getNext(srcArr, Integer.valueOf(target), Integer.valueOf(defVal), isLoop);
		return val.intValue();
	}
	
	/**
	 * Returns the index of the first element equal to target, using ObjectUtils.isEquals, or -1 if
	 * none matches.
	 */
	private static <V> int getPosition(V[] array, V target) {
		for (int i = 0; i < array.length; i++) {
			if (ObjectUtils.isEquals(target, array[i])) {
				return i;
			}
		}
		return -1;
	}
}
