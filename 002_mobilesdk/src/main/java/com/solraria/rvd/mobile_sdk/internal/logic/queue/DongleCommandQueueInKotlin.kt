/*
 * Serializes dongle writes: requests enter a priority queue and only one command runs at a time,
 * tracked in runningCommand. Each write starts on a single worker thread; when the client answers,
 * the caller's callback goes to a cached pool, runningCommand is cleared and the next command is
 * polled. execute wraps queue in a blocking wait, and cancelAll drops queued commands and silences
 * the running one.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.queue

import android.content.Context
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient.ResponseCode
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient.WriteCallback
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient.WriteResult
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.VDCClientFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

internal class DongleCommandQueueInKotlin(context: Context) {

    private val logger = MobileLogger.forSamplingScheduler().inClass("DONGLE-COMMAND-QUEUE")

    private val commandQueue = PriorityBlockingQueue<QueueCommand>()
    private val commandExecutorService: ExecutorService = Executors.newSingleThreadExecutor()
    internal val clientCallbackExecutorService: ExecutorService = Executors.newCachedThreadPool()
    internal val btClient = VDCClientFactory.createDefault(context)

    /**
     * Volatile because the write callback and cancelAll change it from other threads outside the
     * monitor.
     */
    @Volatile
    internal var runningCommand: QueueCommand? = null

    /**
     * Blocks the calling thread until the dongle answers or 30 minutes pass; on timeout result[0]
     * stays null, so the returned command is invalid.
     */
    fun <T> execute(dongleRequest: DongleRequest) : DongleCommand {
        val executeLock = ReentrantLock()
        val condition = executeLock.newCondition()

        val result = arrayOfNulls<WriteResult>(1)

        executeLock.lock()
        queue(dongleRequest, callback = object : WriteCallback {
            override fun onResponse(response: DongleResponse?, code: ResponseCode, request: DongleRequest?){
                result[0] = WriteResult(response, code, request)
                executeLock.lock()
                condition.signal()
                executeLock.unlock()
            }
        })
        // The lock is held from before queueing, so the callback cannot signal until this
        // thread is waiting.
        condition.await(30, TimeUnit.MINUTES)
        executeLock.unlock()
        return DongleCommand(dongleRequest, result[0]?.response, result[0]?.responseCode)
    }

    fun queue(dongleRequest: DongleRequest, priority: CommandPriority = CommandPriority.high, callback: WriteCallback? = null){
        commandQueue.add(QueueCommand(dongleRequest, callback, priority))

        sendNextCommandToDongle()
    }

    /**
     * Clearing the running command's callback does not stop its write; the write finishes and the
     * queue moves on, but no result is delivered.
     */
    fun cancelAll(priority: CommandPriority? = null) {
        if(priority == null){
            runningCommand?.callback = null
            commandQueue.clear()
        } else {
            runningCommand?.apply {
                if(this.priority == priority) this.callback = null
            }
            // PriorityBlockingQueue iterates over a snapshot, so removing inside the loop does not
            // throw.
            commandQueue.iterator().forEach { if (it.priority == priority) commandQueue.remove(it) }
        }
    }

    /**
     * Called both after queueing and after each response; a new command is only polled when no
     * other write is running.
     */
    @Synchronized
    internal fun sendNextCommandToDongle(){
        if(runningCommand != null || commandQueue.isEmpty()){
            return
        }

        runningCommand = commandQueue.poll()
        // Covers cancelAll, which does not take this monitor, emptying the queue between the check
        // and the poll.
        val command = runningCommand ?: return
        commandExecutorService.execute{
            btClient.write(command.request.data, object : WriteCallback{
                override fun onResponse(response: DongleResponse?, code: ResponseCode, request: DongleRequest?){
                    // The callback is read only when the task runs, so a cancel that lands first
                    // still suppresses it; running it on the pool keeps a slow callback from
                    // delaying the next write.
                    clientCallbackExecutorService.submit(Runnable { command.callback?.onResponse(response, code, request) })
                    runningCommand = null
                    sendNextCommandToDongle()
                }
            })
        }
    }
}
