package com.synelix.sdk.core;

/**
 * 对象标识接口(int)；
 * 
 */
public interface ObjectIdentifier {

    /**
     * 唯一标识;
     * 
     * @return object id.
     */
    int getId();

    /**
     * 对象值;
     * 
     * @return int value.
     */
    int getValue();
}
