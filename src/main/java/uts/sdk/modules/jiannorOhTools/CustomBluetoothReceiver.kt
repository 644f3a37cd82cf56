package uts.sdk.modules.jiannorOhTools

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears the adapter's ACTION_STATE_CHANGED broadcasts and hands each state, in the module's
 * numbering, to every subscribed callback.
 */
class CustomBluetoothReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		// Without EXTRA_STATE the value falls back to BluetoothAdapter.ERROR, which is not among
		// the platform states 10 to 16.
		val state = convertBluetoothState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
		for (callback in bluetoothStateCallbacks) {
			callback(BluetoothStateChangeResult(state))
		}
	}
}
