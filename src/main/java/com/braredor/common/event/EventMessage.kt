package com.braredor.common.event

/**
 * An EventBus message the base screens subscribe to.
 */
class EventMessage<T>
