package sequence

import java.util.concurrent.ConcurrentLinkedQueue

/** The work waiting to run, in order. */
class SequencerQueue : ConcurrentLinkedQueue<Runnable>()
