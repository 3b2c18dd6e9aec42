package task

/** Work to run once a future succeeded. */
fun interface Task {
    fun run()
}
