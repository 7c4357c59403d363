// Stand-in for the map SDK's location listener (see AMapLocationClient).
package app.location.sdk.client

import com.amap.api.location.AMapLocation

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
