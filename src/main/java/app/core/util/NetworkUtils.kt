/*
 * Provides a coroutine wrapper that turns API exceptions into ApiResult.Error, and a connectivity
 * check that looks at the active network's transport type through ConnectivityManager.
 */
package app.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.base.app.AppContextHolder
import com.model.bean.result.ApiResult
import kotlinx.coroutines.CancellationException

/**
 * 安全的API调用包装
 */
suspend fun <T> safeApiCall(
    apiCall: suspend () -> ApiResult<T>
): ApiResult<T> {
    // Any Exception from apiCall comes back as ApiResult.Error, except a cancellation, which stops
    // the coroutine. Throwables that are not Exceptions still propagate.
    return try {
        apiCall()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}

/**
 * 检查网络是否可用
 */
fun isNetworkAvailable(): Boolean {
    // A null ConnectivityManager makes both branches return false.
    val connectivityManager = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // No active network gives null capabilities and so false; only the transport is checked,
        // not whether the network reaches the internet.
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        networkCapabilities?.let {
            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else {
        // Before API 23 only Wi-Fi and mobile types count, so Ethernet returns false here, unlike
        // the newer branch.
        @Suppress("DEPRECATION")
        connectivityManager?.activeNetworkInfo?.let {
            it.type == ConnectivityManager.TYPE_WIFI ||
            it.type == ConnectivityManager.TYPE_MOBILE
        } ?: false
    }
}
