/*
 * A route table: a class with static map() (activity routes) and mapAction() (action routes) that
 * HBRouter.init calls.
 */
package com.minebex.android.hbrouter.action;

public interface IRouter {
}
