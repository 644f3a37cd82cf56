/*
 * Holds a Bluetooth state-change payload: a required numeric state and an optional error message.
 */
package uts.sdk.modules.jiannorOhTools

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BluetoothStateChangeResult (
	@JsonNotNull
	open var state: Number,
	open var errMsg: String? = null
) : UTSObject()
