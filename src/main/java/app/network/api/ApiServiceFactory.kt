/*
 * Declares the POST endpoints with their Gson-mapped bodies and builds a Retrofit client for them.
 * Every answer comes wrapped in BaseResponse; FeedbackRepository treats code 200 as success and
 * reads data, which may be null. create() builds a new client on each call, so a changed
 * api_base_url takes effect on the next call.
 */
package app.network.api

import app.core.util.PrefsHelper
import com.api.model.FeedbackRequest
import com.base.app.AppContextHolder
import com.cs.camera.syxjdk.R
import com.datamodel.bean.ConfigRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * code is the server status, msg its message and data the payload, each read by Gson from the
 * same-named JSON field.
 */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T?)

class AgreementItem(val protocolType: Int, val protocolUrl: String?)

class ConfigData(val status: Int, val configValue: String?)

class KeyRequest(val app: String, val company: String)

class AppKeys(val appKey: String?, val ak: String?, val sk: String?)

interface ApiService {
    @POST("api/agreements")
    suspend fun fetchAgreements(): BaseResponse<List<AgreementItem?>>

    @POST("api/config")
    suspend fun fetchVersion(@Body request: ConfigRequest): BaseResponse<ConfigData>

    @POST("api/feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): BaseResponse<String>

    @POST("api/keys")
    suspend fun fetchKeys(@Body request: KeyRequest): BaseResponse<AppKeys>
}

/**
 * Builds the app's API client. Server 1 is the app's own API, at the base_url setting (the
 * api_base_url key overrides it).
 */
class ApiServiceFactory(server: Int) {

    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(PrefsHelper.getString("api_base_url") ?: AppContextHolder.context.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
