/*
 * Mutable int holder; value is zero unless the constructor is given one.
 */
package com.zendarel.ta.biz.pojo;

/**
 * 封装 int。
 */
public class IntValue {
    public int value;

    public IntValue() {
    }

    public IntValue(int value) {
        this.value = value;
    }
}
