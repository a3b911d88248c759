/*
 * BaseActivity fixes its window on create (no title, portrait, soft keyboard hidden with pan),
 * logs lifecycle events, and marks itself visible between onResume and onPause. Service lookups go
 * to the ServiceLocator registry first and then to the platform. It caches activity-scoped and
 * application-scoped ViewModel providers. Key presses go first to the topmost sliding fragment
 * while the back stack is not empty. Init callbacks and start reports are passed on to
 * BaseApplication.
 */
package ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.sdk.log.Logger
import app.service.ServiceLocator
import app.sliding.fragment.BaseSlidingFragment
import app.util.BaseApplication
import com.example.framework.annotation.BaseAnnotation
import ui.base.callback.InitCallback

@BaseAnnotation
open class BaseActivity : FragmentActivity() {
    private var activityViewModelProvider: ViewModelProvider? = null
    private var applicationViewModelProvider: ViewModelProvider? = null
    private var visible = false
    /**
     * Must be set before the framework attaches the base context for it to have any effect.
     */
    private var ignoreOldContext = false
    fun logMessage(msg: String?) {
        Logger.log(javaClass.simpleName, msg)
    }

    fun <T : ViewModel> getActivityViewModel(cls: Class<out T>): T {
        if (activityViewModelProvider == null) {
            // Created once and reused, so later calls with the same class return the same view
            // model.
            activityViewModelProvider = ViewModelProvider(this)
        }
        return activityViewModelProvider!!.get(cls)
    }

    fun <T : ViewModel> getApplicationViewModel(cls: Class<out T>): T {
        if (applicationViewModelProvider == null) {
            // This throws ClassCastException if the application is not a BaseApplication.
            val app = application as BaseApplication
            applicationViewModelProvider =
                ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app))
        }
        return applicationViewModelProvider!!.get(cls)
    }

    fun getServiceByName(name: String): Any? {
        return getSystemService(name)
    }

    fun setupWindow() {
        // A window feature has to be requested before content is set, which holds because onCreate
        // calls this before subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    fun isVisible(): Boolean {
        return visible
    }

    fun setInitCallback(callback: InitCallback?) {
        // Throws ClassCastException if the context returned is not a BaseApplication.
        val context = BaseApplication.getContext()
        (context as BaseApplication).setInitCallback(this, callback)
    }

    fun reportActivityStart() {
        val context = BaseApplication.getContext()
        (context as BaseApplication).onActivityStart(this)
    }

    fun setIgnoreOldContext(isIgnoreOldContext: Boolean) {
        ignoreOldContext = isIgnoreOldContext
    }

    override fun attachBaseContext(newBase: Context) {
        // ContextWrapper throws IllegalStateException when a base is attached twice, so with the
        // flag set a second attach is only logged.
        if (ignoreOldContext && getBaseContext() != null) {
            logMessage("Base context already set")
            return
        }
        super.attachBaseContext(newBase)
    }

    override fun getSystemService(name: String): Any? {
        // Registry entries take precedence over platform services that share a name; a null
        // registry or an unknown name falls through to the platform.
        val registry = ServiceLocator.getInstance().registry
        if (registry != null) {
            val service = registry[name]
            if (service != null) {
                return service
            }
        }
        return super.getSystemService(name)
    }

    /**
     * While fragments are on the back stack, keys go to the top sliding fragment first: Back
     * slides it back, and then it is popped.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The last sliding fragment in the manager's list counts as the top; if it does not
            // consume the key, default handling runs.
            val top = supportFragmentManager.fragments.lastOrNull { it is BaseSlidingFragment } as BaseSlidingFragment?
            if (top != null && top.onKeyDown(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setupWindow()
        logMessage(javaClass.simpleName + "|msg:onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        logMessage(javaClass.simpleName + "|msg:onDestroy")
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so isVisible returns true only while the activity is resumed.
        visible = false
        logMessage(javaClass.simpleName + "|msg:onPause")
    }

    override fun onResume() {
        super.onResume()
        visible = true
        logMessage(javaClass.simpleName + "|msg:onResume")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Failures while saving state are ignored
        try {
            // Any Throwable raised by the superclass is swallowed, which can leave outState only
            // partly filled.
            super.onSaveInstanceState(outState)
        } catch (e: Throwable) {
        }
    }
}
