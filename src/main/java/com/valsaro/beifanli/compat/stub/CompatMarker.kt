/*
 * Declares an empty class that has no members and no behavior.
 */
package com.valsaro.beifanli.compat.stub

class CompatMarker
