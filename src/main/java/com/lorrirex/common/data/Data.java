/*
 * Groups generic holders that carry one to five typed payload values alongside a response code and
 * message. The holders are non-static inner classes, so creating one needs an enclosing Data
 * instance. None of them copies or checks what it is given: payload fields stay null until set,
 * the response code starts at -1, and the message starts null.
 */
package com.lorrirex.common.data;

public class Data {

  /**
   * Single-payload holder. A code of -1 here means no response code has been set yet.
   */
  public class One<T> {
    private T mData;
    /**
     * Starts at -1 so an unset code can be told apart from any code a caller stores.
     */
    private int mRespondCode = -1;
    private String mRespondMessage = null;

    public int getRespondCode() {
      return mRespondCode;
    }

    public void setRespondCode(int respondCode) {
      mRespondCode = respondCode;
    }

    public String getRespondMessage() {
      return mRespondMessage;
    }

    public void setRespondMessage(String respondMessage) {
      mRespondMessage = respondMessage;
    }

    public T getData() {
      return mData;
    }

    /**
     * Stores the reference as given, so later changes to a mutable payload show through getData.
     */
    public void setData(T data) {
      mData = data;
    }

  }

  /**
   * Two-payload holder with the same code and message defaults as One. Payloads are read back by
   * position through getData1 and getData2.
   */
  public class Two<T1, T2> {
    private T1 mData1;
    private T2 mData2;
    private int mRespondCode = -1;
    private String mRespondMessage = null;

    public int getRespondCode() {
      return mRespondCode;
    }

    public void setRespondCode(int respondCode) {
      mRespondCode = respondCode;
    }

    public String getRespondMessage() {
      return mRespondMessage;
    }

    public void setRespondMessage(String respondMessage) {
      mRespondMessage = respondMessage;
    }

    public T1 getData1() {
      return mData1;
    }

    public void setData1(T1 data) {
      mData1 = data;
    }

    public T2 getData2() {
      return mData2;
    }

    public void setData2(T2 data) {
      mData2 = data;
    }

  }

  /**
   * Three-payload holder. Apart from the payload count it matches the other holders, and each slot
   * is independent and may stay null.
   */
  public class Three<T1, T2, T3> {
    private T1 mData1;
    private T2 mData2;
    private T3 mData3;
    private int mRespondCode = -1;
    private String mRespondMessage = null;


    public int getRespondCode() {
      return mRespondCode;
    }

    public void setRespondCode(int respondCode) {
      mRespondCode = respondCode;
    }

    public String getRespondMessage() {
      return mRespondMessage;
    }

    public void setRespondMessage(String respondMessage) {
      mRespondMessage = respondMessage;
    }


    public T1 getData1() {
      return mData1;
    }

    public void setData1(T1 data) {
      mData1 = data;
    }

    public T2 getData2() {
      return mData2;
    }

    public void setData2(T2 data) {
      mData2 = data;
    }

    public T3 getData3() {
      return mData3;
    }

    public void setData3(T3 data) {
      mData3 = data;
    }
  }

  /**
   * Four-payload holder, same layout and defaults as the smaller holders.
   */
  public class Four<T1, T2, T3, T4> {
    private T1 mData1;
    private T2 mData2;
    private T3 mData3;
    private T4 mData4;
    private int mRespondCode = -1;
    private String mRespondMessage = null;


    public int getRespondCode() {
      return mRespondCode;
    }

    public void setRespondCode(int respondCode) {
      mRespondCode = respondCode;
    }

    public String getRespondMessage() {
      return mRespondMessage;
    }

    public void setRespondMessage(String respondMessage) {
      mRespondMessage = respondMessage;
    }

    public T1 getData1() {
      return mData1;
    }

    public void setData1(T1 data) {
      mData1 = data;
    }

    public T2 getData2() {
      return mData2;
    }

    public void setData2(T2 data) {
      mData2 = data;
    }

    public T3 getData3() {
      return mData3;
    }

    public void setData3(T3 data) {
      mData3 = data;
    }

    public T4 getData4() {
      return mData4;
    }

    public void setData4(T4 data) {
      mData4 = data;
    }

  }

  /**
   * Five-payload holder, the largest here. Each of its five payload slots and the response fields
   * start unset in the same way as the smaller holders.
   */
  public class Five<T1, T2, T3, T4, T5> {
    private T1 mData1;
    private T2 mData2;
    private T3 mData3;
    private T4 mData4;
    private T5 mData5;
    private int mRespondCode = -1;
    private String mRespondMessage = null;


    public int getRespondCode() {
      return mRespondCode;
    }

    public void setRespondCode(int respondCode) {
      mRespondCode = respondCode;
    }

    public String getRespondMessage() {
      return mRespondMessage;
    }

    public void setRespondMessage(String respondMessage) {
      mRespondMessage = respondMessage;
    }

    public T1 getData1() {
      return mData1;
    }

    public void setData1(T1 data) {
      mData1 = data;
    }

    public T2 getData2() {
      return mData2;
    }

    public void setData2(T2 data) {
      mData2 = data;
    }

    public T3 getData3() {
      return mData3;
    }

    public void setData3(T3 data) {
      mData3 = data;
    }

    public T4 getData4() {
      return mData4;
    }

    public void setData4(T4 data) {
      mData4 = data;
    }

    public T5 getData5() {
      return mData5;
    }

    public void setData5(T5 data) {
      mData5 = data;
    }

  }

}
