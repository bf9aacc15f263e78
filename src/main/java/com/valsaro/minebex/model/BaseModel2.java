package com.valsaro.minebex.model;

/**
 * Declares an empty base type with no fields or methods.
 */
public class BaseModel2 {
}
