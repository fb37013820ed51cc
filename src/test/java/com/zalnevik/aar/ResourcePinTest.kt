/*
 * Checks that the compiled R constants agree with the resource table the test sees. Every field of
 * every nested type class in this module's R and the cardview R is looked up by name in the app
 * package, and each hit must carry the same int.
 */
package com.zalnevik.aar

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcePinTest {
    /** Every shipped R field that names a resource in the built table resolves to that same resource. */
    @Test
    fun shippedIdsNameTheBuiltResources() {
        val res = RuntimeEnvironment.getApplication().resources
        var checked = 0
        for (typeClass in listOf(R::class.java, androidx.cardview.R::class.java).flatMap { it.declaredClasses.toList() }) {
            val type = typeClass.simpleName
            if (type == "styleable") continue
            for (field in typeClass.fields) {
                // Style fields use underscores where the resource names use dots, e.g. field
                // Base_Theme is looked up as Base.Theme.
                val name = if (type == "style") field.name.replace('_', '.') else field.name
                val built = res.getIdentifier(name, type, "com.zalnevik.aar")
                // getIdentifier returns 0 for names the table lacks; those are skipped.
                if (built == 0) continue
                assertEquals("$type/$name", field.getInt(null), built)
                checked++
            }
        }
        // Guards against the loop skipping nearly everything and passing vacuously.
        assert(checked > 50) { "only $checked resources checked" }
    }
}
