/*
 * EventBus event that ProcessTasks.ConfigEventSubscriber posts once the push channels and the push
 * SDK have been set up from the updated config. Has no fields or behaviour; its only constructor
 * takes no arguments and does nothing.
 */
package com.valsaro.beifanli.compat.model;

public class PushInitializedEvent {

    public PushInitializedEvent(){

    }

}
