/*
 * Sends feedback to server 1 and turns every outcome into a message: on code 200 the server's data
 * text or a default success text, otherwise a failure prefix followed by the server message or a
 * default network-error text.
 */
package app.data.repository

import app.core.util.safeApiCall
import app.data.repository.cache.LocalCache
import app.network.api.ApiServiceFactory
import com.api.model.FeedbackRequest
import com.model.bean.result.ApiResult

class FeedbackRepository(cache: LocalCache) {

    /** The server's answer as a text; a failure gives a text too. */
    suspend fun submit(request: FeedbackRequest): String {
        val result = safeApiCall {
            val response = ApiServiceFactory(1).create().submitFeedback(request)
            // Any code other than 200 becomes an Error whose message carries response.msg into the
            // returned text.
            if (response.code == 200) ApiResult.Success(response.data ?: "提交成功")
            else ApiResult.Error(IllegalStateException(response.msg ?: "提交失败"))
        }
        return when (result) {
            is ApiResult.Success -> result.data
            is ApiResult.Error -> "提交失败：" + (result.exception.message ?: "网络异常")
        }
    }
}
