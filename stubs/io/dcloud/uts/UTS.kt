// Stand-in for the UTS runtime (io.dcloud.uts), the host that loads this module; no registry
// serves it. It holds only the members that the module calls.
package io.dcloud.uts

import android.content.Context

annotation class JsonNotNull

open class UTSObject

class UTSJSONObject(private val values: Map<String, Any?>) {
	operator fun get(key: String): Any? = values[key]
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(mapOf(*pairs))

class UTSArray<T> : ArrayList<T>() {
	fun push(item: T) = add(item)

	fun splice(start: Number, deleteCount: Number) =
		subList(start.toInt(), minOf(size, start.toInt() + deleteCount.toInt())).clear()

	var length: Number
		get() = size
		set(value) = subList(value.toInt(), size).clear()
}

abstract class UTSCallback {
	var fnJS: Any? = null

	abstract fun invoke(vararg args: Any?): Any?
}

object UTSAndroid {
	var hostContext: Context? = null

	fun getAppContext(): Context? = hostContext
}

object console {
	fun log(vararg args: Any?) = println(args.joinToString(" "))

	fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()
