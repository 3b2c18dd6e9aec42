package ui

import android.view.View

/** Says whether a view is of one of the wanted types. */
interface ViewMatcher {
    fun isViewOfTypes(view: View?): Boolean
}
