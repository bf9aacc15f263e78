package com.valsaro.minebex.model;

/**
 * Empty subclass of BaseModel2 that adds no fields or behaviour.
 */
public class UserTagRefreshEvent extends BaseModel2 {
}
