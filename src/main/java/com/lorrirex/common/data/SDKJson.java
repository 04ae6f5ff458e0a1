package com.lorrirex.common.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装参数
 */
public class SDKJson implements Serializable {

  private String protocolversion = "2.1";

  private int iscompress = 0;

  private int isencryt = 1;


  /** 是否使用默认密钥，未设置动态密钥时使用默认密钥 */
  private boolean isDefault = TextUtils.isEmpty(DataManager.getInstance().getDynamicKey());

  /** 参数map，value全部使用字符串 */
  private Map<String, String> data = new HashMap<>();

  /**
   * 设置是否压缩
   *
   * @param iscompress
   * @return
   */
  public SDKJson setIscompress(boolean iscompress) {
    this.iscompress = iscompress ? 1 : 0;
    return this;
  }

  /**
   * 获取是否要求压缩
   *
   * @return 是否压缩，1-是，0 -否
   */
  public int iscompress() {
    return iscompress;
  }

  /**
   * 获取是否要求压缩
   *
   * @return 是否压缩，true-是，false-否
   */
  public boolean getIsCompress() {
    return iscompress == 1;
  }

  /**
   * 设置协议版本
   *
   * @param protocolversion
   * @return
   */
  public SDKJson setProtocolversion(String protocolversion) {
    this.protocolversion = protocolversion;
    return this;
  }

  /**
   * 获取协议版本
   *
   * @return
   */
  public String getProtocolversion() {
    return protocolversion;
  }

  /**
   * 设置是否需要加密
   *
   * @param isencryt
   * @return
   */
  public SDKJson setIsencryt(boolean isencryt) {
    this.isencryt = isencryt ? 1 : 0;
    return this;
  }

  /**
   * 获取是否需要加密
   *
   * @return 是否需要加密，1-是，0-否
   */
  public int isencryt() {
    return isencryt;
  }

  /**
   * 获取是否需要加密
   *
   * @return 是否需要加密，true-是，false-否
   */
  public boolean getIsEncryt() {
    return isencryt == 1;
  }

  /**
   * @param data 设置数据集合value - 全部使用字符串
   */
  public void setData(Map<String, String> data) {
    this.data = data;
  }

  /**
   * @param key 数据的key
   * @param data 数据的value - 全部使用字符串
   */
  public SDKJson put(String key, String data) {
    this.data.put(key, data);
    return this;
  }

  /**
   * 获取数据集合value - 全部使用字符串
   *
   * @return
   */
  public Map<String, String> getData() {
    return data;
  }

  /**
   * @param key
   * @return
   */
  public String get(String key) {
    return this.data.get(key);
  }

  /**
   * @param isDefault 是否使用默认密钥
   * @return
   */
  public SDKJson setIsDefault(boolean isDefault) {
    this.isDefault = isDefault;
    return this;
  }

  /**
   * @return 是否使用默认密钥
   */
  public boolean isDefault() {
    return isDefault;
  }
}
