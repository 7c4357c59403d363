package ext.common.launch.intent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable

object IntentHelper {

    fun start(context: Context, cls: Class<out Activity>, extras: Array<out Pair<String, Any?>>) {
        val intent = Intent(context, cls)
        val bundle = Bundle()
        for ((key, value) in extras) {
            when (value) {
                null -> bundle.putSerializable(key, null)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is String -> bundle.putString(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                else -> throw IllegalArgumentException("Extra $key has unsupported type ${value.javaClass.name}")
            }
        }
        context.startActivity(intent.putExtras(bundle))
    }
}
