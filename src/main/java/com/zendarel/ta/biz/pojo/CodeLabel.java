/*
 * Pairs an integer code with its display label; both fields stay public and mutable.
 */
package com.zendarel.ta.biz.pojo;

/**
 * 代码及对应的标签。
 */
public class CodeLabel {
    public int code;
    public String label;

    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
