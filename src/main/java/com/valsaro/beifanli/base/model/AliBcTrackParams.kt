/*
 * Wraps a single string flag, noExit, as a data model.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcTrackParams(
    var noExit: String
) : MineBexBaseModel()
