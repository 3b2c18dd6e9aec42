package permission

/** Told the outcome of a permission request. */
interface PermissionListener {
    fun onPermissionsResult(deniedPermissions: ArrayList<*>, grantedPermissions: ArrayList<*>, needPermissions: ArrayList<*>)

    fun onNeedPermissions(needPermissions: ArrayList<*>)
}
