/*
 * Keeps a shared list of Bluetooth state callbacks and keeps one broadcast receiver for adapter
 * state changes registered while callbacks exist. Adding a callback pushes it onto the list and
 * registers the receiver if none is registered yet. Removing one, or clearing all with null, then
 * tries to unregister, which goes ahead only once the list is empty. The ByJs variants wrap a
 * UTSCallback in a Kotlin function stored on that callback, so adding and removing use the same
 * function identity.
 */
package uts.sdk.modules.jiannorOhTools

import android.bluetooth.BluetoothAdapter
import android.content.IntentFilter

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

/**
 * Set together with isListenerRegistered on registration and cleared together with it on
 * unregistration; the flag stops a second receiver from being registered.
 */
var bluetoothReceiver: CustomBluetoothReceiver? = null
var isListenerRegistered: Boolean = false

val STATE_ERR: Number = -1

val STATE_OFF: Number = 0

val STATE_TURNING_ON: Number = 1

val STATE_ON: Number = 2

val STATE_TURNING_OFF: Number = 3

val STATE_BLE_TURNING_ON: Number = 4

val STATE_BLE_ON: Number = 5

val STATE_BLE_TURNING_OFF: Number = 6

val BluetoothState: UTSJSONObject = _uO(
	"STATE_ERR" to STATE_ERR,
	"STATE_OFF" to STATE_OFF,
	"STATE_TURNING_ON" to STATE_TURNING_ON,
	"STATE_ON" to STATE_ON,
	"STATE_TURNING_OFF" to STATE_TURNING_OFF,
	"STATE_BLE_TURNING_ON" to STATE_BLE_TURNING_ON,
	"STATE_BLE_ON" to STATE_BLE_ON,
	"STATE_BLE_TURNING_OFF" to STATE_BLE_TURNING_OFF
)

var bluetoothStateCallbacks: UTSArray<(BluetoothStateChangeResult) -> Unit> = UTSArray<(BluetoothStateChangeResult) -> Unit>()

/**
 * Any int not listed falls to STATE_ERR (-1); for example, BluetoothAdapter.STATE_ON maps to
 * STATE_ON (2).
 */
fun convertBluetoothState(state: Int): Number {
	return when (state) {
		BluetoothAdapter.STATE_OFF -> STATE_OFF
		BluetoothAdapter.STATE_TURNING_ON -> STATE_TURNING_ON
		BluetoothAdapter.STATE_ON -> STATE_ON
		BluetoothAdapter.STATE_TURNING_OFF -> STATE_TURNING_OFF
		// BLE states are hidden in the public BluetoothAdapter API
		14 -> STATE_BLE_TURNING_ON
		15 -> STATE_BLE_ON
		16 -> STATE_BLE_TURNING_OFF
		else -> STATE_ERR
	}
}

fun registerBluetoothStateListener() {
	// Repeat calls do nothing; if the app context is null, the flag stays false, so the next added
	// callback tries to register again.
	if (isListenerRegistered) return
	
	try {
		val context = UTSAndroid.getAppContext()
		if (context != null) {
			bluetoothReceiver = CustomBluetoothReceiver()
			val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
			context.registerReceiver(bluetoothReceiver, intentFilter)
			isListenerRegistered = true
			console.log("Bluetooth state listener registered")
		}
	} catch (error: Throwable) {
		console.error("Failed to register bluetooth listener:", error)
	}
}

fun unregisterBluetoothStateListener() {
	if (!isListenerRegistered) return
	// The receiver stays registered while any callback remains: with two callbacks, removing one
	// leaves it in place.
	if (!numberEquals(bluetoothStateCallbacks.length, 0)) return
	
	try {
		val context = UTSAndroid.getAppContext()
		if (context != null && bluetoothReceiver != null) {
			context.unregisterReceiver(bluetoothReceiver)
			bluetoothReceiver = null
			isListenerRegistered = false
			console.log("Bluetooth state listener unregistered")
		}
	} catch (error: Throwable) {
		console.error("Failed to unregister bluetooth listener:", error)
	}
}

fun onBluetoothStateChange(callback: (BluetoothStateChangeResult) -> Unit) {
	val index = bluetoothStateCallbacks.indexOf(callback)
	// A callback already in the list, compared by function identity, is not added a second time.
	if (index == -1) {
		bluetoothStateCallbacks.push(callback)
		registerBluetoothStateListener()
	}
}

fun offBluetoothStateChange(callback: ((BluetoothStateChangeResult) -> Unit)?) {
	if (callback != null) {
		val index = bluetoothStateCallbacks.indexOf(callback)
		if (index > -1) {
			bluetoothStateCallbacks.splice(index, 1)
		}
	} else {
		// A null argument clears every callback, so the unregister call below can go ahead.
		bluetoothStateCallbacks.length = 0
	}
	
	unregisterBluetoothStateListener()
}

fun onBluetoothStateChangeByJs(callback: UTSCallback) {
	// the wrapper is cached on the callback so the same instance can be removed later
	onBluetoothStateChange((callback.fnJS ?: run {
		callback.fnJS = { result: BluetoothStateChangeResult ->
			callback.invoke(result)
		}
		callback.fnJS
	}) as (BluetoothStateChangeResult) -> Unit)
}

fun offBluetoothStateChangeByJs(callback: UTSCallback?) {
	offBluetoothStateChange(
		if (callback != null) {
			(callback.fnJS ?: run {
				callback.fnJS = { result: BluetoothStateChangeResult ->
					callback.invoke(result)
				}
				callback.fnJS
			}) as (BluetoothStateChangeResult) -> Unit
		} else {
			null
		}
	)
}
