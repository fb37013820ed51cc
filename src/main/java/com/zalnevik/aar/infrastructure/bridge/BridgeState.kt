/*
 * Holds process-wide mutable settings in one singleton, defaulting to release with no language
 * chosen.
 */
package com.zalnevik.aar.infrastructure.bridge

import com.zalnevik.aar.common.domain.model.Environment

object BridgeState {
    var environment: Environment = Environment.RELEASE
    var isIntroDone = false
    var selectedLanguageCode: String? = null
    var selectedLanguageName: String? = null
}
