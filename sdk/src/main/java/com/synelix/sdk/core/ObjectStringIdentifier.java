package com.synelix.sdk.core;

/**
 * 对象标识接口(String);
 * 
 */
public interface ObjectStringIdentifier {

    /**
     * 对象值;
     * 
     * @return string value.
     */
    String getValue();
}
