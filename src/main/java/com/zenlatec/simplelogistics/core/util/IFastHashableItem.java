/*
 * Accessor pair for reading and storing a cached long hash on an implementing object.
 */
package com.zenlatec.simplelogistics.core.util;

/**
 * 快速哈希值的读取与存储接口。
 */
public interface IFastHashableItem {
    long simplelogistics$getFastHash();
    void simplelogistics$setFastHash(long hash);
}
