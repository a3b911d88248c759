/*
 * NavFragment is a sliding-pane fragment that reaches a navigator service registered under
 * "navigate_svs", builds ViewModel providers for itself, its activity and the application, and
 * requests storage permissions. It looks up system services itself first and then falls back to
 * the attached activity. When the panel is ready, onNavigationReady attaches the fragment to the
 * navigator. navigateBack and navigateToFragment use that same navigator.
 * requestStoragePermissions stores a listener before launching, and the registered callback later
 * sorts the results into a Bundle for that listener.
 */
package app.sliding.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util.BaseApplication
import com.example.framework.service.navigate.Navigator

open class NavFragment : SlidingPaneFragment() {
    private var viewModelProvider: ViewModelProvider? = null
    private var activityViewModelProvider: ViewModelProvider? = null
    private var applicationViewModelProvider: ViewModelProvider? = null
    /**
     * If the superclass finds nothing, the attached activity is asked instead; on that path a null
     * name throws NullPointerException because of the !!.
     */
    override fun getSystemService(name: String?): Any? {
        var service = super.getSystemService(name)
        if (service == null) {
            if (getAttachedActivity() != null) {
                service = getAttachedActivity()!!.getSystemService(name!!)
            }
        }
        return service
    }

    fun ensureNavigation() {}
    open fun onNavigationReady() {
        ensureNavigation()
        // Returns quietly when no navigator is registered, and the fragment is then never
        // attached.
        val navigator = getSystemService("navigate_svs") as Navigator? ?: return
        navigator.attach(this)
    }

    /**
     * Each of the three providers is created on first use and then cached, so the same class from
     * the same owner gives back the same view model.
     */
    fun <T : ViewModel> getActivityViewModel(cls: Class<out T>): T {
        if (activityViewModelProvider == null) {
            // requireActivity throws IllegalStateException if the fragment is not attached.
            activityViewModelProvider = ViewModelProvider(requireActivity())
        }
        return activityViewModelProvider!!.get(cls)
    }

    fun <T : ViewModel> getApplicationViewModel(cls: Class<out T>): T {
        if (applicationViewModelProvider == null) {
            // The cast fails with ClassCastException unless the application is a BaseApplication.
            val app = requireActivity().application as BaseApplication
            applicationViewModelProvider =
                ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app))
        }
        return applicationViewModelProvider!!.get(cls)
    }

    fun <T : ViewModel> getFragmentViewModel(cls: Class<out T>): T {
        if (viewModelProvider == null) {
            // Fragment-scoped, so these view models are kept apart from those the activity
            // provider returns.
            viewModelProvider = ViewModelProvider(this)
        }
        return viewModelProvider!!.get(cls)
    }

    fun navigateBack() {
        ensureNavigation()
        // As in onNavigationReady, nothing happens when no navigator is found.
        val navigator = getSystemService("navigate_svs") as Navigator? ?: return
        navigator.back()
    }

    /**
     * Overwritten on every request, so when requests overlap only the latest listener receives
     * results.
     */
    private var permissionListener: ResultListener? = null

    /**
     * Registered while the fragment is created, as androidx requires. The listener gets true when
     * every permission was granted, and the names under "granted", "denied" (denied for good) and
     * "rationale" (denied, a rationale should be shown before asking again).
     */
    private val permissionLauncher = registerForActivityResult(
            RequestMultiplePermissions(),
            object : ActivityResultCallback<Map<String, Boolean>> {
                override fun onActivityResult(result: Map<String, Boolean>) {
                    val granted = result.filterValues { it } // get granted permissions
                    // The keys of a Map<String, Boolean> are never null, so mapNotNull here just
                    // collects every granted key.
                    val grantedList =
                        granted.entries.mapNotNull { it.key } // get only the permission list
                    val grantedCount = grantedList.size // set the granted count
                    // For example, two results with one true give grantedCount 1 and deniedCount 1.
                    val deniedCount = result.size - grantedCount // set the denied count
                    val deniedList: List<String> =
                        (result - grantedList).map { it.key } // get any not granted
                    val shouldShowRequestPermissionRationaleList: MutableList<String> =
                        ArrayList() // denied and will show rational
                    // requireActivity throws if the result arrives after the fragment has been
                    // detached.
                    for (permission in deniedList) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                permission
                            )
                        ) {
                            shouldShowRequestPermissionRationaleList.add(permission)
                        }
                    }
                    val bundle = Bundle()
                    bundle.putStringArrayList("granted", ArrayList(grantedList))
                    // Permissions needing a rationale are removed, so each denied name lands in
                    // exactly one list; e.g. denied [A, B] with rationale [B] gives denied [A] and
                    // rationale [B].
                    bundle.putStringArrayList("denied", ArrayList(deniedList.minus(shouldShowRequestPermissionRationaleList)))
                    bundle.putStringArrayList("rationale", ArrayList(shouldShowRequestPermissionRationaleList))
                    // An empty result map also counts as all granted; with no listener set, the
                    // result is dropped.
                    permissionListener?.onResult(deniedCount == 0, bundle)
                }
            })

    fun requestStoragePermissions(listener: ResultListener?) {
        permissionListener = listener
        // Both permissions are asked for in one launch, and the callback gets one map covering the
        // request.
        permissionLauncher.launch(arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        ))
    }

    open fun navigateToFragment(fragment: NavFragment) {
        ensureNavigation()
        val navigator = getSystemService("navigate_svs") as Navigator? ?: return
        // The parent is set before navigateTo so the new fragment already knows its activity and
        // parent fragment when the navigator shows it.
        fragment.setParent(getAttachedActivity(), this)
        navigator.navigateTo(fragment)
    }

    override fun onPanelReady(panel: View?) {
        super.onPanelReady(panel)
        // Navigation waits until the superclass has handled the ready panel.
        onNavigationReady()
    }

    override fun onRelease() {
        super.onRelease()
    }
}
