/*
 * Has no fields or behaviour; its only constructor takes no arguments and does nothing.
 */
package com.valsaro.beifanli.compat.model;

public class EmptyModel2 {

    public EmptyModel2(){

    }

}
