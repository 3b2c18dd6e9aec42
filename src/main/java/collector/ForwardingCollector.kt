package collector

import kotlinx.coroutines.flow.FlowCollector

/** Hands each value on to the downstream collector (kind 0). */
class ForwardingCollector(private val downstream: FlowCollector<Any?>, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(value)
    }
}
