package app.camera

/** A registered listener; an active one is still in use and stays registered. */
class ListenerEntry(@Volatile @JvmField var active: Boolean)
