/*
 * Holds process-wide state in a singleton: a previous-activity string that is handed out once and
 * then cleared, and the coroutine jobs registered by the launch helpers, which releaseCoroutines
 * cancels together.
 */
package com.BriteTor.tommsframework

import kotlinx.coroutines.Job

object ActivityStackHelper {

    private var previousActivityString: String? = null

    private val coroutineList = mutableListOf<Job>()

    fun setPreviousActivityString(previousActivityString: String?) {
        this.previousActivityString = previousActivityString
    }

    fun getPreviousActivityString(): String? {
        if (previousActivityString != null) {
            val temp = previousActivityString
            previousActivityString = null
            return temp
        }
        return null
    }

    fun getPreviousActivity(): String {
        return getPreviousActivityString()?.let {
            // Consumes the stored value through getPreviousActivityString; e.g. "class Foo"
            // becomes "Foo", and a missing value yields an empty string.
            if (it.contains("class ")) it.removePrefix("class ").trim() else it
        } ?: ""
    }

    fun putCoroutineJob(job: Job) {
        coroutineList.add(job)
    }

    fun removeCoroutineJob(job: Job) {
        coroutineList.remove(job)
    }

    fun releaseCoroutines() {
        coroutineList.forEach {
            it.cancel()
        }
        coroutineList.clear()
    }
}
