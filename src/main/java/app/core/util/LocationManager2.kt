/*
 * Wraps one shared AMap location client that gets a single position fix per request and copies it
 * into a reused CityLocation. The client is built and configured when the singleton is first
 * created. setLocationListener stores the receiver and restarts a fix, and the callback fills
 * locationResult, hands it to the current listener, then stops the client. Only one listener is
 * kept, so a later call replaces the earlier one.
 */
package app.core.util

import android.text.TextUtils
import android.util.Log
import app.location.sdk.client.AMapLocationClient
import app.location.sdk.client.AMapLocationListener
import com.amap.api.location.AMapLocationClientOption
import com.base.app.AppContextHolder
import com.model.bean.CityLocation

class LocationManager2 private constructor() {

    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    private var listener: LocationListener? = null
    /**
     * One instance is reused for every fix; a failed fix only sets state to 0, so other fields
     * keep the values of the last successful fix.
     */
    private var locationResult = CityLocation()

    companion object {

        // Created on first access under a lock, which also runs initLocation through the init
        // block.
        val instance: LocationManager2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationManager2() }
    }

    fun initLocation() {
        mLocationClient = AMapLocationClient(AppContextHolder.context)
        mLocationClient!!.setLocationListener(locationCallback)
        mLocationOption = AMapLocationClientOption()
        // Address lookup is enabled because the callback reads province, city, district and
        // adCode; the HTTP timeout is 10 * 1000 = 10000 ms.
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption!!.setNeedAddress(true)
        mLocationOption!!.setOnceLocation(true)
        mLocationOption!!.setOnceLocationLatest(true)
        mLocationOption!!.setHttpTimeOut((10 * 1000).toLong())
        mLocationClient!!.setLocationOption(mLocationOption)
    }

    /**
     * Receives each fix: state 1 means the fields were filled, state 0 means a nonzero error code
     * or an empty adCode.
     */
    private val locationCallback =
        AMapLocationListener { location ->
            if (location != null) {
                if (location!!.getErrorCode() == 0) {
                    Log.e("123:", "province:" + location!!.getProvince() + "=city:" + location!!.getCity() + "=district" + location!!.getDistrict())
                    Log.e("123:", "poiName:" + location!!.getPoiName() + "=aoiName:" + location!!.getAoiName())
                    Log.e("123:", "amapLocation:" + location)
                    if (TextUtils.isEmpty(location!!.getAdCode())) {
                        locationResult!!.setState(0)
                    } else if (location!!.getCity().contains("香港")) {
                        locationResult!!.setCity(location!!.getCity())
                        locationResult!!.setState(1)
                        locationResult!!.setCode("810000")
                        locationResult!!.setProvince(location!!.getProvince())
                        locationResult!!.setDistrict(location!!.getDistrict())
                        locationResult!!.setAoiName(location!!.getAoiName())
                        locationResult!!.setLatitude(location!!.getLatitude())
                        locationResult!!.setLongitude(location!!.getLongitude())
                    } else if (location!!.getCity().contains("澳门")) {
                        locationResult!!.setCity(location!!.getCity())
                        locationResult!!.setState(1)
                        locationResult!!.setCode("820000")
                        locationResult!!.setProvince(location!!.getProvince())
                        locationResult!!.setDistrict(location!!.getDistrict())
                        locationResult!!.setAoiName(location!!.getAoiName())
                        locationResult!!.setLatitude(location!!.getLatitude())
                        locationResult!!.setLongitude(location!!.getLongitude())
                    } else {
                        locationResult!!.setProvince(location!!.getProvince())
                        locationResult!!.setCity(location!!.getCity())
                        locationResult!!.setDistrict(location!!.getDistrict())
                        locationResult!!.setAoiName(location!!.getAoiName())
                        locationResult!!.setLatitude(location!!.getLatitude())
                        locationResult!!.setLongitude(location!!.getLongitude())
                        locationResult!!.setState(1)
                        locationResult!!.setCode(location!!.getAdCode())
                    }
                } else {
                    locationResult!!.setState(0)
                }
                // A null location skips this block, so the listener is not called at all in that
                // case.
                if (listener != null) {
                    listener!!.onLocationResult(locationResult)
                }
            }
            // Stopped after every callback, including a null location, so a new fix needs another
            // setLocationListener call.
            if (mLocationClient != null) {
                mLocationClient!!.stopLocation()
            }
        }

    /**
     * Must stay below locationCallback: Kotlin runs initializers in declaration order, and
     * initLocation reads that property.
     */
    init {
        initLocation()
    }

    /**
     * Stopping before starting restarts any fix in progress, so the result goes to this listener.
     */
    fun setLocationListener(listener: LocationListener) {
        if (mLocationClient != null) {
            this.listener = listener
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }
    }

    interface LocationListener {
        fun onLocationResult(cityLocation: CityLocation?)
    }

}
