package device

import com.synerix.android.id2.LocalIdManager

/** This install's device id, made once and kept by LocalIdManager. */
object DeviceIds {
    /**
     * Callers get the id through here, so the key stays in one place.
     */
    fun getDeviceId(): String = LocalIdManager.getId("device_id")
}
