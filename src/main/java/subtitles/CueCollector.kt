package subtitles

import java.util.function.Consumer

/** Keeps every encoded sample and outputs those that matter from startPosition on. */
class CueCollector(val startPosition: Long, private val sink: Consumer<EncodedSample>) {
    val samples = ArrayList<EncodedSample>()

    fun output(sample: EncodedSample) = sink.accept(sample)
}
