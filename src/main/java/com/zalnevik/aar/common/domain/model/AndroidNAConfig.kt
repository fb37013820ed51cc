/*
 * AdConfig with Gson key names; constructor defaults give no ids and auto-reload enabled.
 */
package com.zalnevik.aar.common.domain.model

import com.zalnevik.aar.common.domain.config.AdConfig
import com.google.gson.annotations.SerializedName

data class AndroidNAConfig(
    @SerializedName("ids") override val ids: List<String> = emptyList(),
    @SerializedName("autoReload") override val autoReload: Boolean = true
) : AdConfig
