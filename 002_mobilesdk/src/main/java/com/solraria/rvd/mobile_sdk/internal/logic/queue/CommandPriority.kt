package com.solraria.rvd.mobile_sdk.internal.logic.queue

/**
 * Enum order is what ranks commands: declaration order decides how QueueCommand compares two
 * priorities.
 */
internal enum class CommandPriority {
    high, //Command executed with highest priority, can be compared with an interrupt process
    mendium, //Command executed as normal instruction
    low //Command executed only if all higher priorities are performed
}
