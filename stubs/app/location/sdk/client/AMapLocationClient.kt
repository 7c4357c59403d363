// Stand-in for the map SDK's location client, which needs the device and the map service. It
// answers each startLocation with one fix from Android's LocationManager and Geocoder, as the SDK's
// AMapLocation, or with an error code when there is none.
package app.location.sdk.client

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import java.util.Locale

class AMapLocationClient(private val context: Context) {

    private var listener: AMapLocationListener? = null
    private var option: AMapLocationClientOption? = null
    private var started = false

    /** Turns a fix into its address. */
    val geocoder = Geocoder(context, Locale.CHINA)

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    /**
     * Reports once and synchronously, inside this call, ignoring the interval and once-only
     * settings of the option. The AMap SDK instead reports asynchronously and, by default, keeps
     * reporting at intervals until stopLocation.
     */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        started = true
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        val result = AMapLocation("")
        if (fix == null) {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION
        } else {
            result.latitude = fix.latitude
            result.longitude = fix.longitude
            if (option?.isNeedAddress != false) {
                // The SDK gives empty strings for the address parts it lacks.
                @Suppress("DEPRECATION")
                geocoder.getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()?.let {
                    result.province = it.adminArea ?: ""
                    result.city = it.locality ?: ""
                    result.district = it.subLocality ?: ""
                    result.aoiName = it.featureName ?: ""
                    result.adCode = it.postalCode ?: ""
                }
            }
        }
        if (started) listener?.onLocationChanged(result)
    }

    fun stopLocation() {
        started = false
    }
}
