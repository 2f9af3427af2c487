/*
 * Wraps a single job queue that is built once when the wrapper is constructed and then only
 * accepts jobs to run in the background. The queue keeps between one and three consumer threads.
 * Its log output goes to Android logcat, where errors are written and debug and verbose messages
 * are dropped.
 */
package com.melvavik.ono.android.api.jobs

import android.content.Context
import android.util.Log
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration
import com.birbit.android.jobqueue.log.CustomLogger

class JobsManager(applicationContext: Context, managerId: String) {

    val TAG = "OnoSDK> JobsManager>"

    private val jobManager: JobManager = initializeManager(applicationContext, managerId)

    private fun initializeManager(applicationContext: Context, managerId: String): JobManager {
        Log.i(TAG, "Initializing jobs manager")

        // The id keeps this queue apart from other queues in the same app. The consumer settings
        // allow one to three threads, with threads added as load rises and idle threads kept alive
        // for 120 seconds.
        val builder = Configuration.Builder(applicationContext)
            .id(managerId)
            .customLogger(object : CustomLogger {
                private val TAG = "OnoSDK> JOBS"

                override fun isDebugEnabled(): Boolean = true

                override fun d(text: String, vararg args: Any?) {}

                override fun e(t: Throwable, text: String, vararg args: Any?) {
                    // The throwable's text is passed as an extra format argument, so it appears
                    // only if the format string has a placeholder left for it.
                    Log.e(TAG, String.format(text, *args, t.toString()))
                }

                override fun e(text: String, vararg args: Any?) {
                    Log.e(TAG, String.format(text, *args))
                }

                override fun v(text: String, vararg args: Any?) {}
            })
            .minConsumerCount(1)
            .maxConsumerCount(3)
            .loadFactor(3)
            .consumerKeepAlive(120)

        return JobManager(builder.build())
    }

    fun addJobInBackground(backgroundJob: Job) {
        Log.d(TAG, "Adding job in background ${backgroundJob.id}")
        // Returns without waiting; the queue stores and runs the job on its own threads.
        jobManager.addJobInBackground(backgroundJob)
    }

}
