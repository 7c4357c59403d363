// Stand-in for the maker's key SDK: it asks the app's API server (the stand-in in stubs/server)
// for the app's keys and hands them to the callback on the main thread.
package com.ny.key

import app.network.api.ApiServiceFactory
import app.network.api.KeyRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class AccountCallBack {
    open fun jishuInfro(appKey: String) {}
    open fun zijieInfro(ak: String, sk: String) {}
}

object KeyInfro {

    fun getAcccount(app: String, debug: Boolean, company: String, callBack: AccountCallBack) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val keys = ApiServiceFactory(1).create().fetchKeys(KeyRequest(app, company)).data ?: return@launch
                keys.appKey?.let { callBack.jishuInfro(it) }
                if (keys.ak != null && keys.sk != null) callBack.zijieInfro(keys.ak, keys.sk)
            } catch (e: Exception) {
            }
        }
    }
}
