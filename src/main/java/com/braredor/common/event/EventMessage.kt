package com.braredor.common.event

/**
 * An EventBus message: what happened (code) and what it carries (data).
 */
class EventMessage<T>(val code: Int, val data: T?)
