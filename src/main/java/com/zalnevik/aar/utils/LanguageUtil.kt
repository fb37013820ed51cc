package com.zalnevik.aar.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageUtil {

    /**
     * Returns a context whose configuration uses [langCode] (for example "vi").
     */
    fun applyLanguage(context: Context, langCode: String): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(langCode))
        return context.createConfigurationContext(config)
    }
}
