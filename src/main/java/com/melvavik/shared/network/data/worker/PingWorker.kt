/*
 * Checks whether the server at the Retrofit client's base URL answers, and records the result in
 * ServerReachabilityManager as a WorkManager job. Enqueuer.enqueue submits the job as unique work
 * under the worker's class name. In doWork, any HTTP answer marks the server reachable, while any
 * exception is recorded as the error and the job asks WorkManager to retry.
 */
package com.melvavik.shared.network.data.worker

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvavik.shared.network.data.service.ServerReachabilityManager
import com.melvavik.shared.network.data.util.httpGet
import retrofit2.Retrofit
import java.net.URL

/**
 * Pings the core server at the base URL of the SDK's Retrofit client and tells
 * [ServerReachabilityManager] the outcome; an unreachable server is pinged again after WorkManager's
 * back-off.
 */
internal class PingWorker(
    context: Context,
    params: WorkerParameters,
    private val serverReachabilityManager: ServerReachabilityManager,
    private val retrofit: Retrofit,
) : Worker(context, params) {

    override fun doWork(): Result = try {
        // Any HTTP answer, whatever its code, shows that the server can be reached.
        URL(retrofit.baseUrl().toString()).httpGet()
        serverReachabilityManager.setServerIsCurrentlyReachable()
        Result.success()
    } catch (e: Exception) {
        // The error is recorded before the retry, so the manager hears of every failed attempt and
        // not only the last one.
        serverReachabilityManager.setServerReachabilityError(e)
        Result.retry()
    }

    /**
     * Enqueues one ping at a time; a new one replaces a ping still waiting.
     */
    class Enqueuer(private val workManager: WorkManager) {
        fun enqueue() {
            workManager.enqueueUniqueWork(
                PingWorker::class.java.name,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<PingWorker>().build()
            )
        }
    }
}
