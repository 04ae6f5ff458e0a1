/*
 * Carries a result code and message, with optional typed payload slots added by the nested One to
 * Five subclasses. These subclasses are inner (non-static) classes, so creating one needs an
 * enclosing instance, as in outer.new One<String>(). Each inner instance keeps its own code,
 * message and data, separate from the enclosing object's.
 */
package com.lorrirex.common.data.entity;

import com.lorrirex.common.data.worker.RespondCode;

public class RespondData {
	private int mRespondCode;
	private String mRespondMessage;

	/**
	 * A new result counts as a failure until code explicitly sets RespondCode.SUCCESS or another
	 * value. The message stays null until set.
	 */
	public RespondData() {
		mRespondCode = RespondCode.ERROR;
		mRespondMessage = null;
	}

	public int getRespondCode() {
		return mRespondCode;
	}

	public void setRespondCode(int respondCode) {
		this.mRespondCode = respondCode;
	}

	public String getRespondMessage() {
		return mRespondMessage;
	}

	public void setRespondMessage(String respondMessage) {
		this.mRespondMessage = respondMessage;
	}

	/**
	 * Adds one generic payload slot, which starts as null. Its superclass constructor also runs,
	 * so its own code also defaults to ERROR.
	 */
	public class One<T> extends RespondData {
		private T mData;

		public T getData() {
			return mData;
		}

		public void setData(T data) {
			this.mData = data;
		}
	}

	/**
	 * Same pattern with two independently typed payload slots, both null until set.
	 */
	public class Two<T1, T2> extends RespondData {
		private T1 mData1;
		private T2 mData2;

		public T1 getData1() {
			return mData1;
		}

		public void setData1(T1 data1) {
			this.mData1 = data1;
		}

		public T2 getData2() {
			return mData2;
		}

		public void setData2(T2 data2) {
			this.mData2 = data2;
		}
	}

	/**
	 * Three independently typed payload slots, each null until set.
	 */
	public class Three<T1, T2, T3> extends RespondData {
		private T1 mData1;
		private T2 mData2;
		private T3 mData3;

		public T1 getData1() {
			return mData1;
		}

		public void setData1(T1 data1) {
			this.mData1 = data1;
		}

		public T2 getData2() {
			return mData2;
		}

		public void setData2(T2 data2) {
			this.mData2 = data2;
		}

		public T3 getData3() {
			return mData3;
		}

		public void setData3(T3 data3) {
			this.mData3 = data3;
		}
	}

	/**
	 * Four independently typed payload slots, each null until set.
	 */
	public class Four<T1, T2, T3, T4> extends RespondData {
		private T1 mData1;
		private T2 mData2;
		private T3 mData3;
		private T4 mData4;

		public T1 getData1() {
			return mData1;
		}

		public void setData1(T1 data1) {
			this.mData1 = data1;
		}

		public T2 getData2() {
			return mData2;
		}

		public void setData2(T2 data2) {
			this.mData2 = data2;
		}

		public T3 getData3() {
			return mData3;
		}

		public void setData3(T3 data3) {
			this.mData3 = data3;
		}

		public T4 getData4() {
			return mData4;
		}

		public void setData4(T4 data4) {
			this.mData4 = data4;
		}
	}

	/**
	 * Five independently typed payload slots, each null until set.
	 */
	public class Five<T1, T2, T3, T4, T5> extends RespondData {
		private T1 mData1;
		private T2 mData2;
		private T3 mData3;
		private T4 mData4;
		private T5 mData5;

		public T1 getData1() {
			return mData1;
		}

		public void setData1(T1 data1) {
			this.mData1 = data1;
		}

		public T2 getData2() {
			return mData2;
		}

		public void setData2(T2 data2) {
			this.mData2 = data2;
		}

		public T3 getData3() {
			return mData3;
		}

		public void setData3(T3 data3) {
			this.mData3 = data3;
		}

		public T4 getData4() {
			return mData4;
		}

		public void setData4(T4 data4) {
			this.mData4 = data4;
		}

		public T5 getData5() {
			return mData5;
		}

		public void setData5(T5 data5) {
			this.mData5 = data5;
		}
	}
}
