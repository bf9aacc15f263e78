/*
 * One delivery route that sends a result to the target held by a Registration.
 */
package com.valsaro.minebex.communication.action;

import com.valsaro.minebex.communication.model.Registration;

public interface SendAction {
    void perform(Registration register, Object result);
}
