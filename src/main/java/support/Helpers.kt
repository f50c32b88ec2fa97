/*
 * Static access to a ViewModel's scope, which is cancelled when the ViewModel is cleared, and to
 * an activity's display.
 */
package support

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

object Helpers {
    @JvmStatic fun viewModelScopeOf(vm: ViewModel) = vm.viewModelScope

    @JvmStatic fun displayOf(activity: Activity) = ContextCompat.getDisplayOrDefault(activity)
}
