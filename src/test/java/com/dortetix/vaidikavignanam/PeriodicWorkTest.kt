/*
 * Places a signed-in WidgetSix and enables it a second time. It expects exactly one unique
 * periodic work: enqueued, run by WidgetSixWorker every 15 minutes, and only on a connected
 * network. After a guest sign-in, only that worker can redraw the widget with the signup prompt.
 */
package com.dortetix.vaidikavignanam

import android.view.View
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import app.widget.fetching
import com.dortetix.vaidikavignanam.WidgetHost.app
import com.dortetix.vaidikavignanam.WidgetHost.view
import com.dortetix.vaidikavignanam.WidgetHost.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PeriodicWorkTest {
    @get:Rule
    val host = WidgetHost.rule

    @Test
    fun enabledWidgetKeepsOnePeriodicWorkWhoseWorkerRedrawsIt() {
        WidgetHost.signIn()
        val id = WidgetHost.place(WidgetSix::class.java, R.layout.widget_six)
        waitFor { !fetching }
        // place already called onEnabled once, so this repeat checks that it adds no second work.
        WidgetSix().onEnabled(app)

        // single() throws if the unique name holds zero or several works.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WidgetSixWork").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        val dao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        // The spec is read on a separate thread and joined with get().
        val spec = Executors.newSingleThreadExecutor().submit<WorkSpec> { dao.getWorkSpec(work.id.toString()) }.get()
        assertEquals(WidgetSixWorker::class.java.name, spec.workerClassName)
        // 15 minutes is 900000 ms, the shortest period WorkManager accepts.
        assertEquals(TimeUnit.MINUTES.toMillis(15), spec.intervalDuration)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)

        // Only the worker draws after the sign-out, once the network allows it to run.
        WidgetHost.signIn(loginType = "guest")
        // Until the network is validated, the CONNECTED constraint keeps the work from running.
        WidgetHost.validateNetwork()
        waitFor { view(id).findViewById<View>(R.id.signupText)!!.visibility == View.VISIBLE }
    }
}
