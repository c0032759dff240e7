/*
 * Compares each native CPU query with the host as the JVM sees it: name words against
 * /proc/cpuinfo, core count against its processor lines, NEON against os.arch, and cache sizes, of
 * which only the L1 data level must exist.
 */
package com.welveno.android.sysinfo

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The JNI calls answer this machine's CPU, as /proc/cpuinfo and the JVM see it. Run in Robolectric's
 * sandbox like AdSdk.init, which loads the same library there (a library loads in one class loader).
 */
@RunWith(RobolectricTestRunner::class)
class CpuDataNativeProviderTest {
    @Before
    fun load() {
        // Runs before every test; loading the same library again in one class loader is ignored.
        System.loadLibrary("cpuinfo-libs")
        CpuDataNativeProvider.initLibrary()
    }

    private val procCpuinfo = File("/proc/cpuinfo").readLines()

    @Test
    fun answersThisMachinesCpuNameAndCores() {
        val name = CpuDataNativeProvider.getCpuName()
        // Only the first model name line counts, and the text after its colon keeps its leading
        // space; a host without that line leaves the name unchecked.
        val modelName = procCpuinfo.firstOrNull { it.startsWith("model name") }?.substringAfter(':')
        if (modelName != null) {
            assertTrue(name.isNotBlank())
            // Word order is not checked: a name "X 8-Core" passes against " X 8-Core Processor"
            // because each word is a substring.
            name.split(' ').forEach { assertTrue("$it in $modelName", modelName.contains(it, ignoreCase = true)) }
        }
        val processors = procCpuinfo.count { it.startsWith("processor") }
        // With no processor lines the range is 1..0, and any count fails.
        assertTrue(CpuDataNativeProvider.getNumberOfCores() in 1..processors)
        val arm = System.getProperty("os.arch").let { it.startsWith("aarch64") || it.startsWith("arm") }
        assertEquals(arm, CpuDataNativeProvider.hasArmNeon())
    }

    @Test
    fun cacheSizesArePositive() {
        val l1d = CpuDataNativeProvider.getL1dCaches()
        assertNotNull(l1d)
        assertTrue(l1d!!.isNotEmpty() && l1d.all { it > 0 })
        listOf(
            CpuDataNativeProvider.getL1iCaches(), CpuDataNativeProvider.getL2Caches(),
            CpuDataNativeProvider.getL3Caches(), CpuDataNativeProvider.getL4Caches(),
        ).forEach { sizes -> assertTrue(sizes == null || (sizes.isNotEmpty() && sizes.all { it > 0 })) }
    }
}
