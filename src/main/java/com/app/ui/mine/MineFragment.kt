/*
 * Inflates the Mine tab with two clickable lines: the services line opens MineActivity, and the
 * username line goes through UserSession.showProfile, which opens login only when logged out.
 * onResume refreshes the username text every time the tab returns, so a login finished on another
 * screen shows up on return.
 */
package com.app.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.common.util.UserSession
import app.core.util.PrefsHelper
import com.cs.camera.syxjdk.R
import com.solvivel.ui.mine.MineActivity

/** The Mine tab: the login line, and the service menu on the Mine page. */
class MineFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mine, container, false).apply {
            findViewById<TextView>(R.id.tv_services).setOnClickListener {
                startActivity(Intent(requireActivity(), MineActivity::class.java))
            }
            findViewById<TextView>(R.id.tv_username).setOnClickListener { UserSession.showProfile(requireActivity()) }
        }

    override fun onResume() {
        super.onResume()
        // Logged in shows the stored login_phone masked, e.g. 138****5678; a missing phone shows
        // an empty line.
        requireView().findViewById<TextView>(R.id.tv_username).text =
            if (UserSession.isLoggedIn()) UserSession.maskPhone(PrefsHelper.getString("login_phone")) else "点击头像登录"
    }
}
