package com.melvavik.ono.common.queue

/**
 * The kind of a [QueueCommand], one enum per device SDK.
 */
interface IQueueCommandType
