/*
 * Empty marker type for options passed to ad show calls.
 */
package com.zalnevik.aar.common.domain.model

interface AdShowOptions
