/*
 * Hosts a two-tab screen that swaps fragments inside fl_content and opens the camera activity from
 * a center button. initView clears any fragments the system restored, adds a fresh home fragment,
 * then wires the clicks. Each tab switch hides every known fragment, greys both tabs, then shows
 * or lazily adds the chosen fragment and highlights its tab, all in one transaction. The
 * homeFragment and mineFragment fields are the only references used for hiding, so they must match
 * what the fragment manager has attached.
 */
package com.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.cs.camera.syxjdk.R
import com.gyf.immersionbar.ImmersionBar
import com.galmenix.aaoslzjsd.camera.HomeCameraActivity
import com.app.ui.base.BaseActivity2
import com.app.ui.mine.MineFragment
import com.app.camera.splash.SplashActivity
import com.galmenix.aaoslzjsd.yydhjkd.HomeFragment

class MainActivity : BaseActivity2() {
    override fun getLayoutId(): Int {
     return R.layout.activity_main
    }

    /**
     * Null means not yet added, which hideFragments skips; home is created by resetFragments and
     * mine only on its first selection.
     */
    private var homeFragment: HomeFragment? = null
    private var mineFragment: MineFragment? = null
    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Recreated from saved state: restart the app from the splash screen
        if (savedInstanceState != null) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        resetFragments()
            findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { view -> showHomeTab(view)  }
            findViewById<LinearLayout>(R.id.ll_four).setOnClickListener { view -> showMineTab(view) }
            findViewById<ImageView>(R.id.tab_carme).setOnClickListener { view -> openCamera(view) }
    }

    private fun showHomeTab(view: View?) {
        // Tapping the already selected tab returns at once, so its fragment is never added or
        // shown twice.
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
            return
        }
        val beginTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Hiding first means only the chosen fragment stays visible in fl_content once the
        // transaction commits.
        hideFragments(beginTransaction)
        resetTabs()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        var fragment = homeFragment
        // The first visit adds a new instance and stores it; later visits only show the stored
        // one.
        if (fragment == null) {
            val newInstance: HomeFragment = HomeFragment()
            homeFragment = newInstance
            fragment = newInstance
            beginTransaction.add(R.id.fl_content, fragment)
        } else {
            beginTransaction.show(fragment)
        }
        findViewById<TextView>(R.id.tv_one).setTextColor(getResources().getColor(R.color.c_242a38))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.cxpq)
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
        beginTransaction.commit()
    }

    private fun showMineTab(view: View?) {
        if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
            return
        }
        val fragmentManager: FragmentManager = supportFragmentManager
        val beginTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        hideFragments(beginTransaction)
        resetTabs()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        var fragment = mineFragment
        if (fragment == null) {
            val newInstance: MineFragment = MineFragment()
            mineFragment = newInstance
            fragment = newInstance
            // Added under a tag, unlike the home fragment, so it can also be found by name.
            beginTransaction.add(R.id.fl_content, fragment, "mineFragment")
        } else {
            beginTransaction.show(fragment)
        }
        findViewById<TextView>(R.id.tv_four).setTextColor(getResources().getColor(R.color.c_242a38))
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tc_img)
        findViewById<LinearLayout>(R.id.ll_four).setSelected(true)
        beginTransaction.commit()
    }

    private fun openCamera(view: View?) {
        val intent = Intent(this, HomeCameraActivity::class.java)
        startActivity(intent)
    }

    override fun onBackPressed() {

        // Example: lastBackPressTime 0, press at 10000 ms shows the toast and stores 10000; a
        // press at 11500 (gap 1500) finishes; a press at 12500 instead (gap 2500) shows the toast
        // again.
        val currentTimeMillis = System.currentTimeMillis()
        // The test is strictly greater, so a second press exactly 2000 ms later still exits.
        if (currentTimeMillis - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTimeMillis
        }else {
            finish()
        }
    }

    private var lastBackPressTime: Long = 0

    private fun hideFragments(fragmentTransaction: FragmentTransaction) {
        val homeFragment = this.homeFragment
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment)
        }
        val mineFragment = this.mineFragment
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment)
        }

    }

    /**
     * Gives both tabs their unselected look; callers then restyle only the tab they select.
     */
    private fun resetTabs() {
            findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(getResources().getColor(R.color.c_cccccc))
        findViewById<TextView>(R.id.tv_four).setTextColor(getResources().getColor(R.color.c_cccccc))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.cxpq_no)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tc_img_no)
    }

    /**
     * Removes every fragment the manager holds, one commit each, so nothing restored from saved
     * state stays under the new HomeFragment; mineFragment keeps its null until that tab is first
     * opened.
     */
    private fun resetFragments() {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragments: List<Fragment> = fragmentManager.getFragments()
        if (fragments.size > 0) {
            for (fragment in fragments) {
                fragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        homeFragment = HomeFragment()
        supportFragmentManager.beginTransaction().add(R.id.fl_content, homeFragment as HomeFragment).commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(getResources().getColor(R.color.c_242a38))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.cxpq)
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
    }
}
