/*
 * Holds common parameter type names as String constants, for example for the type value of
 * ParamsDefine.
 */
package com.valsaro.minebex.annotation;

/**
 * 常用参数类型名称
 */
public final class ParamTypeNames {

    //bool 类型
    public static final String BOOLEAN = "Boolean";

    //字符
    public static final String CHAR = "Char";

    //整形
    public static final String INT = "Int";
    public static final String FLOAT = "Float";
    public static final String LONG = "Long";
    public static final String DOUBLE = "Double";

    //字符串
    public static final String STRING = "String";

    //类
    public static final String OBJECT = "Object";

    //数组
    public static final String ARRAY = "Array";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ParamTypeNames() {
    }
}
