/*
 * Checks under Robolectric the module's state numbering and subscription rules: one callback
 * subscribed twice hears each change once, unsubscribing removes only that callback, null removes
 * all, and with none left CustomBluetoothReceiver is unregistered. Script records delivered
 * states; send broadcasts each state and drains the main looper.
 */
package uts.sdk.modules.jiannorOhTools

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothStateTest {
	class Script : UTSCallback() {
		val states = mutableListOf<Number>()

		override fun invoke(vararg args: Any?): Any? {
			states += (args[0] as BluetoothStateChangeResult).state
			return null
		}
	}

	private val app get() = RuntimeEnvironment.getApplication()

	private fun send(vararg states: Int) = states.forEach {
		app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, it))
		shadowOf(Looper.getMainLooper()).idle()
	}

	private fun receiverRegistered() =
		shadowOf(app).registeredReceivers.any { it.broadcastReceiver is CustomBluetoothReceiver }

	@Before
	fun giveHostContext() {
		UTSAndroid.hostContext = app
	}

	/**
	 * Clears every subscription after each test so shared callback state does not carry into the
	 * next.
	 */
	@After
	fun unsubscribeAll() = offBluetoothStateChange(null)

	@Test
	fun numberingFollowsPlatformStates() {
		val keys = listOf("STATE_OFF", "STATE_TURNING_ON", "STATE_ON", "STATE_TURNING_OFF",
			"STATE_BLE_TURNING_ON", "STATE_BLE_ON", "STATE_BLE_TURNING_OFF")
		// Key i must equal the conversion of platform state 10 + i, so STATE_ON pairs with 12.
		keys.forEachIndexed { i, key -> assertEquals(key, BluetoothState[key], convertBluetoothState(10 + i)) }
		assertEquals(BluetoothState["STATE_ERR"], convertBluetoothState(99))
	}

	@Test
	fun subscribedCallbackHearsEachChangeOnce() {
		val script = Script()
		onBluetoothStateChangeByJs(script)
		// A duplicate subscription must not double delivery: 12, 15 and 99 arrive once each, as 2,
		// 5 and -1.
		onBluetoothStateChangeByJs(script)
		send(12, 15, 99)
		assertEquals(listOf<Number>(2, 5, -1), script.states)
	}

	@Test
	fun unsubscribingStopsOnlyThatCallbackOrAll() {
		val first = Script()
		val second = Script()
		onBluetoothStateChangeByJs(first)
		onBluetoothStateChangeByJs(second)
		offBluetoothStateChangeByJs(first)
		// Removing a callback that was never subscribed leaves second in place.
		offBluetoothStateChangeByJs(Script())
		send(10)
		assertEquals(listOf<Number>(), first.states)
		assertEquals(listOf<Number>(0), second.states)

		offBluetoothStateChangeByJs(second)
		send(12)
		assertEquals(listOf<Number>(0), second.states)
		// Removing the last callback must also unregister the receiver.
		assertTrue(!receiverRegistered())

		onBluetoothStateChangeByJs(first)
		onBluetoothStateChangeByJs(second)
		// null removes every callback at once.
		offBluetoothStateChangeByJs(null)
		send(12)
		assertEquals(listOf<Number>(), first.states)
		assertTrue(!receiverRegistered())
	}
}
