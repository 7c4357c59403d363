/*
 * Drives a profile screen that shows whether the user is logged in, keeps a switch value, lists
 * six service entries in a four-column grid, and can fetch a version config to offer an update.
 * initView sets a one-shot preference flag and registers with EventBus before building the UI.
 * onResume later uses that flag to show the native view once, LoginEvent posts call
 * refreshLoginState, and onDestroy unregisters. Login state is read through UserSession and
 * PrefsHelper and cleared by the logout handler. Menu taps are dispatched in MineAdapter by
 * matching each item's title text.
 */
package com.solvivel.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.camera.syxjdk.R
import com.google.gson.Gson
import com.app.ui.base.BaseActivity2
import com.solvivel.ui.login.LoginActivity
import com.datamodel.bean.ConfigRequest
import com.datamodel.bean.LoginEvent
import com.datamodel.bean.MineMenuItem
import com.datamodel.bean.VersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.startActivity
import app.core.util.AppInfo
import app.core.util.ChannelUtil
import app.core.util.ClickThrottler
import app.core.util.ThemeHelper
import app.core.util.PrefsHelper
import app.core.util.ToastUtils
import app.core.util.VersionChecker
import app.common.util.UserSession
import app.network.api.ApiServiceFactory
import app.ui.main.web.WebPage
import app.widget.dialog.DialogUtils

/**
 * 我的页面 Activity
 * 通过 EventBus 监听登录事件，刷新登录状态。
 */
class MineActivity : BaseActivity2() {

    /**
     * Backing list for the grid. loadServiceItems clears and refills it, so calling that again
     * yields the same six items rather than duplicates.
     */
    var menuItems: MutableList<MineMenuItem> = mutableListOf()
    /**
     * Assigned in init before loadServiceItems uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MineAdapter

    override fun getLayoutId(): Int = R.layout.activity_mine
    /**
     * Holds the last dialog built by update; stays null until a newer version is found.
     */
    private var updateDialog: DialogUtils? = null
    /**
     * onResume shows the native view only while the flag set here is true and then clears it, so
     * each run of initView allows one showing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 标记用于广告
        PrefsHelper.put("ismine_native", true)
        // 注册 EventBus
        EventBus.getDefault().register(this)
        init()
    }

    override fun initData() {}

    private fun init() {
        // 1. 初始化基础UI (沉浸式、返回键)
        ThemeHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // 2. CheckBox 状态持久化
        findViewById<CheckBox>(R.id.cb_switch).isChecked = PrefsHelper.getBoolean("isCheck")
        findViewById<CheckBox>(R.id.cb_switch).onCheckedChange { _, isChecked ->
            UserSession.runOnMain(this@MineActivity) {
                PrefsHelper.put("isCheck", isChecked)
            }
        }
        // 3. 绑定点击事件 (退出登录、头像登录)
        setupClickListeners()

        // 4. 设置服务菜单列表
        adapter = MineAdapter()
        // With four columns, the six entries fill one full row and two cells of a second.
        findViewById<RecyclerView>(R.id.rv_service).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_service).adapter = adapter
        ClickThrottler.bindClick(findViewById<AppCompatImageView>(R.id.iv_avatar), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                UserSession.runOnMain(this@MineActivity) {
                    UserSession.showProfile(this@MineActivity)
                }
            }
        })
        ClickThrottler.bindClick(findViewById<TextView>(R.id.tv_exit_login), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                UserSession.runOnMain(this@MineActivity) {
                }
            }
        })

        // 5. 加载菜单项数据
        loadServiceItems()
        // 6. 底部备案链接
        findViewById<AppCompatTextView>(R.id.tv_beian).paint.flags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
        // Opens the filing-record query page through WebPage with the title 备案, using a full
        // address rather than a page key.
        ClickThrottler.bindClick(findViewById<AppCompatTextView>(R.id.tv_beian), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                WebPage.open(this@MineActivity, "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "备案", 1)
            }
        })
    }

    /**
     * 设置退出登录与头像的点击监听
     */
    private fun setupClickListeners() {
        // 初始化时刷新一次登录状态
        refreshLoginState()

        // 1. 退出登录按钮
        ClickThrottler.bindClick(findViewById<AppCompatTextView>(R.id.tv_logout), object : ClickThrottler.OnEvent {
            // Only local preferences are cleared here and no request is sent. refreshLoginState
            // then hides this button and shows the login prompt if UserSession.isLoggedIn now
            // reports false.
            override fun onEvent() {
                UserSession.runOnMain(this@MineActivity) {
                    PrefsHelper.put("is_login", false)
                    PrefsHelper.put("login_token", "")
                    PrefsHelper.put("login_phone", "")
                    refreshLoginState() // 刷新界面为未登录状态
                }
            }
        })

        // 2. 头像点击
        ClickThrottler.bindClick(findViewById<AppCompatImageView>(R.id.iv_avatar), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                // Taps while logged in do nothing. Request code 100 has no result handler in this
                // class; the refresh path shown after login is the LoginEvent subscriber.
                if (!UserSession.isLoggedIn()) {
                    UserSession.runOnMain(this@MineActivity) {
                        // 未登录：跳转到登录页
                        val loginIntent = Intent(this@MineActivity, LoginActivity::class.java)
                        startActivityForResult(loginIntent, 100)
                    }
                }
            }
        })
    }

    /**
     * 加载服务菜单项
     */
    private fun loadServiceItems() {
        menuItems.clear()
        // Titles double as dispatch keys in MineAdapter.convert, so renaming one here without the
        // matching when branch leaves its tile inert. Add order is grid order, left to right then
        // top to bottom.
        menuItems.add(
            MineMenuItem(
                "联系客服",
                R.mipmap.mine_tab_aixin
            )
        )
        menuItems.add(
            MineMenuItem(
                "协议政策",
                R.mipmap.mine_tab_lingdang
            )
        )
        menuItems.add(
            MineMenuItem(
                "关于我们",
                R.mipmap.mine_tab_shezhi
            )
        )
        menuItems.add(MineMenuItem("版本升级", R.mipmap.mine_tab_fenxi))
        menuItems.add(
            MineMenuItem(
                "个人清单",
                R.mipmap.mine_tab_fangduan
            )
        )
        menuItems.add(MineMenuItem("第三方SDK", R.mipmap.mine_tab_fankuifankui))

        // The full list is handed to the adapter and the whole grid is redrawn.
        adapter.setList(menuItems)
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before showing, so coming back to this screen from another activity
        // does not show the native view again.
        if (PrefsHelper.getBoolean("ismine_native")) {
            PrefsHelper.put("ismine_native", false)
            UserSession.showNative(this, findViewById<FrameLayout>(R.id.fl_a_container))
        }
    }
    /**
     * Used by the 版本升级 tile. Builds a ConfigRequest keyed version_message_info with the channel
     * name, fetches it, and parses configValue as JSON into VersionInfo. Example: status 1 with a
     * versionId that VersionChecker.needsUpdate reports as newer than AppInfo.currentVersion()
     * opens DialogUtils; status 0 shows the latest-version toast.
     */
    fun update() {
        val configRequest = ConfigRequest()
        configRequest.appSource = "syxjdk"
        configRequest.channelName = ChannelUtil.getChannelName(this)
        configRequest.configKey = "version_message_info"
        // Runs on the main dispatcher, so the dialog and toasts are created on the UI thread. Any
        // exception thrown inside the try, including a Gson parse error, ends at the failure
        // toast.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiServiceFactory(1).create().fetchVersion(configRequest)
                val serverVersion = response.data
                // Every path that does not reach the dialog shows the same "already latest" toast,
                // except a thrown exception, which tells that the check failed.
                if (response.code == 200 && serverVersion != null) {
                    // 版本更新逻辑
                    val versionValue = serverVersion.configValue
                    if (versionValue != null && versionValue.isNotEmpty()) {
                        val versionInfo =
                            Gson().fromJson(serverVersion.configValue, VersionInfo::class.java)
                        if (serverVersion.status == 1) {
                            // If versionInfo or its versionId is null, let skips the block and
                            // neither dialog nor toast is shown.
                            versionInfo?.versionId?.let {
                                if (VersionChecker.needsUpdate(AppInfo.currentVersion(), it)) {
                                    // The three fields forced with !! must be present in the JSON.
                                    // A missing one throws, and the catch reports it as a failed
                                    // check.
                                    updateDialog = DialogUtils(
                                        this@MineActivity, it,
                                        versionInfo.versionBody!!, versionInfo.downloadUrl!!,
                                        versionInfo.mustUpdate!!
                                    )
                                    updateDialog!!.show()
                                } else {
                                    ToastUtils.show("您已是最新版本")
                                }
                            }
                        } else {
                            ToastUtils.show("您已是最新版本")
                        }
                    } else {
                        ToastUtils.show("您已是最新版本")
                    }
                } else {
                    ToastUtils.show("您已是最新版本")
                }
            } catch (e: Exception) {
                ToastUtils.show("检查更新失败")
            }
        }
    }
    /**
     * Pairs with the register call in initView, so EventBus stops delivering LoginEvent to this
     * instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 反注册 EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * 接收 EventBus 登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {
         // ThreadMode.MAIN delivers the event on the main thread, so the view updates in
         // refreshLoginState are made on the UI thread.
         refreshLoginState()
    }

    /**
     * 登录状态刷新逻辑
     */
    private fun refreshLoginState() {
        // When logged in but no phone is saved, tv_username keeps its current text.
        if (UserSession.isLoggedIn()) {
            // 已登录：显示退出按钮和手机号
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.VISIBLE
            if (!PrefsHelper.getString("login_phone").isNullOrEmpty()) {
                // The stored phone is shown through UserSession.maskPhone rather than in full.
                findViewById<TextView>(R.id.tv_username).text = UserSession.maskPhone(PrefsHelper.getString("login_phone"))
            }
        } else {
            // 未登录：显示提示
            findViewById<TextView>(R.id.tv_username).text = "点击头像登录"
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    /**
     * 服务菜单的 Adapter
     */
    inner class MineAdapter : BaseQuickAdapter<MineMenuItem, BaseViewHolder>(R.layout.item_mine) {

        /**
         * Runs for each bound row. The click listener is set again on every bind, so a recycled
         * view always acts on its current item.
         */
        override fun convert(holder: BaseViewHolder, item: MineMenuItem) {
            holder.setText(R.id.tv_title, item.name)
            holder.setImageResource(R.id.iv_img, item.img)

            holder.itemView.setOnClickListener {
                UserSession.runOnMain(this@MineActivity) {
                    // A title without a branch here does nothing. The 版本升级 branch calls update on
                    // the enclosing activity, which the inner modifier makes reachable.
                    when (item.name) {
                        "第三方SDK" -> {
                            // The second argument is a page key rather than a full address, unlike
                            // the filing link in init.
                            WebPage.open(this@MineActivity, "sdk_list_agreement",
                                "第三方SDK" )
                        }
                        "个人清单" -> {
                            WebPage.open(this@MineActivity, "detailed_list_agreement",
                                "个人清单" )
                        }
                        "关于我们" -> {
                            this@MineActivity.startActivity<AboutUsActivity>()
                        }
                        "协议政策" -> {
                            startActivity(Intent(this@MineActivity, PolicyActivity::class.java))
                        }
                        "版本升级" -> {
                        update()
                        }
                        "联系客服" -> {
                            startActivity(Intent(this@MineActivity, FeedbackActivity::class.java))
                        }
                    }
                }
            }
        }
    }
}
