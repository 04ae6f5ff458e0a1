/*
 * Lists time granularities, ordered from ALL and YEAR down to MILLISECOND.
 */
package com.lorrirex.common.enums;

public enum TimeType {
	ALL,
	YEAR,
	MONTH,
	DAY,
	HOUR,
	MINUTE,
	SECOND,
	MILLISECOND,
}
