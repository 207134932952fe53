/*
 * Launches coroutines on an activity's lifecycle scope, or on a new standalone scope when none is
 * given. Standalone jobs from post, and every job from postContinuableWithDelayed, are registered
 * with ActivityStackHelper so releaseCoroutines can cancel them; the delayed variant keeps a
 * single pending job process-wide.
 */
package com.BriteTor.tommsframework

import android.app.Activity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private var continuableJob: Job? = null

val Activity?.getLifecycleScope: LifecycleCoroutineScope?
    get() {
        // An activity that is not a LifecycleOwner makes the cast throw, which yields null here.
        return try {
            (this as LifecycleOwner?)?.lifecycleScope
        } catch (e: Exception) {
            null
        }
    }

fun LifecycleCoroutineScope?.post(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    block: suspend CoroutineScope.() -> Unit
): Job {

    // Only jobs outside a lifecycle scope are tracked for release
    val job = this?.launch(dispatcher, block = block)
        ?: CoroutineScope(dispatcher).launch(block = block).also { ActivityStackHelper.putCoroutineJob(it) }

    return job
}

fun LifecycleCoroutineScope?.postContinuableWithDelayed(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    block: suspend CoroutineScope.() -> Unit,
    delayed: Long
) {

    // A call made before the previous delay ends cancels that job, so only the latest block runs.
    continuableJob?.let {
        it.cancel()
        ActivityStackHelper.removeCoroutineJob(it)
    }

    // This branch passes no dispatcher, so the block runs on the lifecycle scope's own dispatcher.
    continuableJob = this?.launch { delay(delayed).run {
        block();
        continuableJob = null
    } } ?: CoroutineScope(dispatcher).launch {
        delay(delayed).run {
            block();
            continuableJob = null
        }
    }
    continuableJob?.let { ActivityStackHelper.putCoroutineJob(it) }

}

fun Main.getScope(): CoroutineScope {
    return CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
