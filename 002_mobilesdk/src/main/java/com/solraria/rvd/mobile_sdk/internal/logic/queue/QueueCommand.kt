/*
 * Orders queued commands for the PriorityBlockingQueue, which polls the smallest: high sorts
 * before mendium and low by enum order, and within one priority the later-created command sorts
 * first, e.g. time 200 before time 100.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.queue

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient
import java.util.Date

internal data class QueueCommand(val request: DongleRequest, var callback: IBTClient.WriteCallback?, val priority: CommandPriority) : Comparable<QueueCommand> {
    val time: Long = Date().time

    override fun compareTo(other: QueueCommand): Int {
        var compareResult = priority.compareTo(other.priority)
        if (compareResult == 0) {
            compareResult = other.time.compareTo(time)
        }
        return compareResult
    }
}
