/*
 * Plays the host under Robolectric: sets the host context, subscribes a printing callback, prints
 * four state numbers, broadcasts each integer in the comma-separated states property, then
 * unsubscribes.
 */
package uts.sdk.modules.jiannorOhTools

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the host's part: subscribes a script function, delivers each state in -Dstates, unsubscribes. */
@RunWith(RobolectricTestRunner::class)
class BluetoothStateExample {
	@Test
	fun run() {
		val app = RuntimeEnvironment.getApplication()
		UTSAndroid.hostContext = app
		val script = object : UTSCallback() {
			override fun invoke(vararg args: Any?): Any? {
				println("state: " + (args[0] as BluetoothStateChangeResult).state)
				return null
			}
		}
		onBluetoothStateChangeByJs(script)
		listOf("STATE_OFF", "STATE_ON", "STATE_BLE_ON", "STATE_ERR").forEach { println("$it=${BluetoothState[it]}") }
		// Without -Dstates getProperty gives null; each entry must be an integer after trimming.
		System.getProperty("states").split(",").forEach {
			app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, it.trim().toInt()))
			// Runs the queued broadcast so this state prints before the next is sent.
			shadowOf(Looper.getMainLooper()).idle()
		}
		offBluetoothStateChangeByJs(script)
	}
}
