/*
 * Loan-period units keyed by a server code. Only DAY, code 1, is defined.
 */
package com.daldafen.sudai.common.enums;

/**
 * 借款周期的单位(服务端代码 1 天)
 */
public enum TimeType {
    DAY(1, "天");

    private final int code;
    private final String label;

    TimeType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * 按服务端代码取单位; 未知代码按天处理(调用方直接接着调用 str())
     */
    public static TimeType valueOf(int code) {
        // This int overload sits beside the enum's own valueOf(String). For example, code 1 and
        // code 7 both give DAY.
        for (TimeType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return DAY;
    }

    public String str() {
        return label;
    }
}
