/*
 * Builds its value at most once from a one-argument factory. After the first build, later
 * arguments are ignored and the factory is dropped.
 */
package com.bridenia.platformdeviceinfodemo

// Thread-safe holder whose value is created once from the first argument passed in.
open class SafeLazy<T, in A>(creator: (A) -> T) {
    /**
     * Volatile, so the unlocked read in getValue sees a value written inside the lock.
     */
    @Volatile
    private var value: T? = null
    private var initializer: ((A) -> T)? = creator
    @Suppress("UNCHECKED_CAST")
    fun getValue(args: A): T {
        val currentValue = value
        if (currentValue != null) {
            return currentValue
        } else
            synchronized(this) {
                // A second check under the lock stops two racing callers from both running the
                // factory.
                if (value == null) {
                    value = initializer!!.invoke(args)
                    // Clearing the factory releases whatever it captured.
                    initializer = null
                }
                return value as T
            }

    }


}
