package com.ixriza.sdk.billing.internal.repository;

import java.util.Set;

/**
 * A key/value store for cached order records. Values arrive already encrypted and keys already
 * Base64-encoded.
 */
interface ICache {

  String PAY = "96bfb86fe2578bde";
  /**
   * The single quotes are part of the table name passed to SQLite.
   */
  String TABLE = "'t_96bfb86fe2578bde'";

  /**
   * 保存数据
   *
   * @param key   键
   * @param value 值
   */
  void save(String key, String value);

  /**
   * 删除数据
   *
   * @param key 键
   */
  void delete(String key);

  /**
   * 根据key查询value
   *
   * @param key 键
   * @return value值
   */
  String query(String key);

  /**
   * 获取所有key的信息
   *
   * @return key的列表
   */
  Set<String> queryAllKeys();

}
