package app.sliding.fragment

import android.view.View
import c.a.f.b_2
import c.a.f.g.b_2.h_2
import c.j.d.a_2
import c.t.x
import c.t.y
import com.example.framework.service.navigate.Navigator
import com.example.framework.utils.BaseApp

open class NavFragment : SlidingPaneFragment() {
    private var viewModelProvider: y? = null
    private var activityViewModelProvider: y? = null
    private var applicationViewModelProvider: y? = null
    /**
     * When its own lookup returns null, the fragment defers to the attached activity. The result
     * is null if no activity is attached, and a null name throws at name!! on that path.
     */
    override fun getSystemService(name: String?): Any? {
        var o = super.getSystemService(name)
        if (o == null) {
            if (getAttachedActivity() != null) {
                o = getAttachedActivity()!!.getSystemService(name!!)
            }
        }
        return o
    }

    fun ensureNavigation() {}
    open fun onNavigationReady() {
        ensureNavigation()
        // If no "navigate_svs" service resolves, navigation calls return silently and do nothing.
        val n = getSystemService("navigate_svs") as Navigator? ?: return
        n.attach(this)
    }

    /**
     * Each provider is built once per fragment instance and reused afterwards.
     */
    fun <T : x> getActivityViewModel(cls: Class<out T>): T {
        if (activityViewModelProvider == null) {
            activityViewModelProvider = y(u3())
        }
        return activityViewModelProvider!!.a(cls)
    }

    fun <T : x> getApplicationViewModel(cls: Class<out T>): T {
        if (applicationViewModelProvider == null) {
            val app = u3().application as BaseApp
            applicationViewModelProvider =
                y(app, y.a_2.c(app))
        }
        return applicationViewModelProvider!!.a(cls)
    }

    fun <T : x> getFragmentViewModel(cls: Class<out T>): T {
        if (viewModelProvider == null) {
            viewModelProvider = y(this)
        }
        return viewModelProvider!!.a(cls)
    }

    fun navigateBack() {
        ensureNavigation()
        val n = getSystemService("navigate_svs") as Navigator? ?: return
        n.back()
    }

    fun requestStoragePermissions() {
        val rl = u1(
            h_2(),
            object : b_2<Map<String, Boolean>> {
                override fun a(result: Map<String, Boolean>) {
                    val granted = result.filterValues { it } // get granted permissions
                    val grantedList =
                        granted.entries.mapNotNull { it.key } // get only the permission list
                    val grantedsize = grantedList.size // set the granted count
                    // For example, two results with one true give grantedsize 1 and deniedsize 1.
                    val deniedsize = result.size - grantedsize // set the denied count
                    val deniedList: List<String> =
                        (result - grantedList).map { it.key } // get any not granted
                    val shouldShowRequestPermissionRationaleList: MutableList<String> =
                        ArrayList() // denied and will show rational
                    for (permission in deniedList) {
                        if (a_2.I(
                                u3(),
                                permission
                            )
                        ) {
                            shouldShowRequestPermissionRationaleList.add(permission)
                        }
                    }
                    deniedList.minus(shouldShowRequestPermissionRationaleList)
                }
            })
        rl.b(arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        ))
    }

    open fun navigateToFragment(fragment: NavFragment) {
        ensureNavigation()
        val n = getSystemService("navigate_svs") as Navigator? ?: return
        // The parent is set before navigateTo so the new fragment's service lookups reach the same
        // activity.
        fragment.setParent(getAttachedActivity(), this)
        n.navigateTo(fragment)
    }

    override fun onPanelReady(pPanel: View?) {
        super.onPanelReady(pPanel)
        // Navigation is attached only once the panel reports ready.
        onNavigationReady()
    }

    override fun onRelease() {
        super.onRelease()
    }
}
