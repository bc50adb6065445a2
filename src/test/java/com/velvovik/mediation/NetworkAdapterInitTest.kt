/*
 * Robolectric tests of the states an adapter reports through Mediation.initialize to an
 * InitListener that records them. Advancing the clock of TaskScheduler's looper shows which
 * reports come at once and which wait for the worker; the tests expect 0 on success, 52 on
 * failure, 40 on time-out and 71 while locked.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.ActivityNotFoundException
import com.velvovik.internal.services.MediationServices
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetworkAdapterInitTest {
    /**
     * initMain counts its runs, then runs body, whose default reports success at once; verifyError
     * is what getVerifyError returns.
     */
    private class TestAdapter(
        net: String,
        private val verifyError: String? = null,
        private val body: TestAdapter.() -> Unit = { onInitialized() }
    ) : NetworkAdapter(net) {
        var runs = 0
        override fun initMain() {
            runs++
            body()
        }
        override fun getVerifyError() = verifyError
        override fun getVersionAndVerify() = "1"
        override fun getRequiredVersion() = "1"
    }

    private val told = mutableListOf<Int>()
    private val listener = InitListener { told += it.state }

    /**
     * Mediation is shared process-wide and keyed by net, so each test gives its adapter its own
     * name.
     */
    private fun start(adapter: NetworkAdapter, initListener: InitListener? = listener) =
        MediationServices.getMediation().initialize(adapter, initListener)

    /** Runs TaskScheduler's worker for [millis] of its clock. */
    private fun runWorker(millis: Long) = shadowOf(
        ShadowLooper.getAllLoopers().first { it.thread.name == "TaskScheduler" }
    ).idleFor(Duration.ofMillis(millis))

    @Before
    fun setUp() {
        // Each test starts with no Application unless it sets one, which the no-Application retry
        // test needs.
        MediationServices.contextService = null
    }

    @Test
    fun successTellsAQueuedListenerOnceAndALaterOneAtOnce() {
        val adapter = TestAdapter("success")
        start(adapter)
        // A second start with the same listener still brings one report, and none arrives before
        // the worker runs.
        start(adapter)
        assertEquals("finishing is deferred", listOf<Int>(), told)
        runWorker(10)
        assertEquals(listOf(0), told)

        var toldLater = -1
        // A listener added after success is told during start itself, without worker time.
        start(adapter) { toldLater = it.state }
        assertEquals(0, toldLater)
        runWorker(100)
        assertEquals(listOf(0), told)
    }

    @Test
    fun failureGives52ThenRestoresAfter30Seconds() {
        val adapter = TestAdapter("failure") { onInitialized("boom") }
        start(adapter)
        runWorker(10)
        assertEquals(listOf(52), told)
        assertEquals("boom", adapter.errorMessage)
        // 10 + 30000 ms: 30 seconds after the failure report, the state goes back to 1.
        runWorker(30000)
        assertEquals(1, adapter.state)
    }

    @Test
    fun verifyErrorStopsInitMainButAnEmptyOnePasses() {
        val failing = TestAdapter("verify", "bad integration")
        // A non-empty verify error keeps initMain from running and reports 52 during start.
        start(failing)
        assertEquals(0, failing.runs)
        assertEquals("the listener is told at once", listOf(52), told)
        assertEquals(52, failing.state)
        assertEquals("bad integration", failing.errorMessage)

        // An empty verify error must not block: initMain runs once and the state ends at 0.
        val passing = TestAdapter("verifyEmpty", "")
        start(passing)
        runWorker(10)
        assertEquals(1, passing.runs)
        assertEquals(0, passing.state)
    }

    @Test
    fun initMainThrowingGives52WithItsError() {
        // NoClassDefFoundError gets the fixed message "SDK Not Found"; another throwable keeps its
        // own, and both report 52 during start.
        val missing = TestAdapter("missing") { throw NoClassDefFoundError("com/net/Sdk") }
        start(missing)
        assertEquals(listOf(52), told)
        assertEquals("SDK Not Found", missing.errorMessage)

        val broken = TestAdapter("broken") { throw IllegalStateException("no key") }
        start(broken)
        assertEquals(listOf(52, 52), told)
        assertEquals("no key", broken.errorMessage)
    }

    @Test
    fun noFinishTimesOutAfter15Seconds() {
        val adapter = TestAdapter("silent") {}
        start(adapter)
        // 14999 ms brings nothing; the next 1 ms reaches 15000, where the time-out reports 40.
        runWorker(14999)
        assertEquals(listOf<Int>(), told)
        runWorker(1)
        assertEquals(listOf(40), told)
        assertEquals("canceled by time out", adapter.errorMessage)
    }

    @Test
    fun waitsForAnActivityToResume() {
        MediationServices.contextService = ContextService(RuntimeEnvironment.getApplication())
        val adapter = TestAdapter("activity") {
            if (runs == 1) throw ActivityNotFoundException() else onInitialized()
        }
        start(adapter)
        assertEquals(1, adapter.runs)
        // setup() drives the Activity through onResume, the event that
        // MediationServices.postOnActivityAvailable waits for.
        Robolectric.buildActivity(Activity::class.java).setup()
        runWorker(10)
        assertEquals(2, adapter.runs)
        assertEquals(listOf(0), told)
    }

    @Test
    fun withNoApplicationRetriesAfter2Seconds() {
        val adapter = TestAdapter("noApplication") {
            if (runs == 1) throw ActivityNotFoundException() else onInitialized()
        }
        start(adapter)
        // 1999 ms stops one short of the 2000 ms retry; 11 more reach 2010, leaving 10 ms for the
        // deferred report.
        runWorker(1999)
        assertEquals(1, adapter.runs)
        runWorker(11)
        assertEquals(2, adapter.runs)
        assertEquals(listOf(0), told)
    }

    @Test
    fun lockedNetworkWaitsAt71UntilUnlocked() {
        val adapter = TestAdapter("locked")
        // Locking first makes start report 71 at once without running initMain.
        adapter.lockInitializeNetwork("locked")
        start(adapter)
        assertEquals(listOf(71), told)
        assertEquals(0, adapter.runs)

        adapter.unlockInitializeNetwork("locked")
        runWorker(10)
        assertEquals(listOf(71, 0), told)
    }
}
