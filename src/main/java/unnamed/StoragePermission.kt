package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher

/** Saving an image to the album asks for the storage permission only before Android 10 (scoped storage). */
object StoragePermission {
    fun isPermissionRequired(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /** Whether it is granted; when not, the caller asks for it through its [launcher]. */
    fun hasPermission(context: Context, launcher: ActivityResultLauncher<Array<String>>): Boolean =
        context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /** The answer needs no keeping: the next save checks the permission again. */
    fun onPermissionResult() {}
}
