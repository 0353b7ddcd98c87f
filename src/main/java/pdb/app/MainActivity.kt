/*
 * Hosts the home screen: a fragment container above a bar of equal-width tab labels, one label per
 * entry of tabs. selectTab is the single path for switching tabs. The first time a tab is
 * selected, it creates the tab's page under the tab's key as tag; later selections show that page
 * and hide the previous one. Tab pages and tab lifecycles are then told which page left and which
 * arrived. currentTab is saved with the instance state and read back in onCreate, and onNewIntent
 * switches tabs when an intent carries a tab.
 */
package pdb.app

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import pdb.app.base.ui.BaseActivity
import pdb.app.community.HomeCommunityTabCompose
import pdb.app.onboarding.OnboardingActivity
import pdb.app.search.discover.HomeDiscoverFragment
import unnamed.TabLifecycle
import unnamed.TabPage

/**
 * The launcher: the app's home, which Router.toHome() returns to. It hosts the home tabs, Discover
 * first, and tells the shown, reselected and hidden tab through TabPage and TabLifecycle.
 */
class MainActivity : BaseActivity() {
    /**
     * key doubles as the fragment tag that selectTab finds the page by, so keys must stay unique;
     * create runs only the first time the tab is shown.
     */
    class HomeTab(val key: String, val label: Int, val create: () -> Fragment)

    val tabs = listOf(
        // "tag" (a fresh start after onboarding) opens Discover with its guide.
        HomeTab("discover", R.string.home_tab_discover) {
            /**
             * intent is read when the page is created, not when the list is built, so after
             * onNewIntent replaces it, a Discover page created later sees the newer tag.
             */
            HomeDiscoverFragment().apply { arguments = bundleOf("tag" to intent.getBooleanExtra("tag", false)) }
        },
        // The Community tab (HomeCommunityTabCompose) joins here, after Discover.
        HomeTab("community", R.string.home_tab_community) { HomeCommunityTabCompose() },
    )
    private val buttons = mutableListOf<TextView>()
    /**
     * Starts at -1 so that the first selectTab call treats every index as new and has no old page
     * to hide.
     */
    var currentTab = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A user whose onboarding is not done goes through it first; it returns home when done.
        if (OnboardingActivity.startIfPending(this)) return finish()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The container has height 0 with weight 1, so it fills whatever height the bar below
        // leaves.
        root.addView(FrameLayout(this).apply { id = fragmentContainerId },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(this).apply { setBackgroundResource(pdb.app.base.R.color.content_bg) }
        tabs.forEachIndexed { index, tab ->
            buttons += TextView(this).apply {
                setText(tab.label)
                gravity = Gravity.CENTER
                setPadding(0, 36, 0, 36)
                setOnClickListener { selectTab(index) }
                bar.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        root.addView(bar)
        setContentView(root)
        // A restored activity reopens the saved tab and finds the restored pages again by tag
        // rather than creating them twice. Otherwise the tab extra, clamped into range, picks the
        // tab: tab 7 with two tabs opens index 1, and a missing extra opens Discover.
        selectTab(savedInstanceState?.getInt(CURRENT_TAB) ?: intent.getIntExtra("tab", 0).coerceIn(tabs.indices))
    }

    /** Router.toHome(tab) brings the home back on that tab. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced so that later reads of intent, including by a page created afterwards, see this
        // one. An intent with only tag leaves the shown tab as it is.
        setIntent(intent)
        if (intent.hasExtra("tab")) selectTab(intent.getIntExtra("tab", 0).coerceIn(tabs.indices))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_TAB, currentTab)
    }

    /** Shows the tab, creating its page once; tapping the shown tab again asks it to scroll to the top. */
    fun selectTab(index: Int) {
        val fm = supportFragmentManager
        if (index == currentTab) {
            (fm.findFragmentByTag(tabs[index].key) as? TabPage)?.scrollToTop()
            return
        }
        val transaction = fm.beginTransaction()
        // getOrNull gives null while currentTab is still -1, so the first selection hides nothing.
        val old = tabs.getOrNull(currentTab)?.let { fm.findFragmentByTag(it.key) }
        old?.let { transaction.hide(it) }
        // Example: going from Discover (0) to Community (1) for the first time hides Discover,
        // creates Community and adds it with the tag community, and currentTab becomes 1.
        val tab = tabs[index]
        val page = fm.findFragmentByTag(tab.key)?.also { transaction.show(it) }
            ?: tab.create().also { transaction.add(fragmentContainerId, it, tab.key) }
        // commitNow applies the change at once, so pages are added or shown before the callbacks
        // below run, and a later findFragmentByTag finds a page added here.
        transaction.commitNow()
        currentTab = index
        // The selected label gets the green colour and every other label the normal one.
        buttons.forEachIndexed { i, button ->
            button.setTextColor(getColor(if (i == index) R.color.pbdgreen_04 else R.color.home_tab_normal))
        }
        (old as? TabPage)?.onUserVisibleChanged(false)
        (old as? TabLifecycle)?.onHidden()
        (page as? TabPage)?.apply {
            // The new page hears onTabSelected before onUserVisibleChanged(true), and
            // onScreenReady comes last, after the old page has been told it is hidden.
            onTabSelected()
            onUserVisibleChanged(true)
        }
        (page as? TabLifecycle)?.onScreenReady()
    }

    private companion object {
        const val CURRENT_TAB = "currentTab"
    }
}
