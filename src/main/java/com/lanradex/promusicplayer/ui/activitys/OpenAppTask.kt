/*
 * Its scope argument goes unused; openAppContinuation runs in whatever context the launching
 * coroutine supplies.
 */
package com.lanradex.promusicplayer.ui.activitys

import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine block onOpenApp launches on the IO dispatcher; it continues in
 * openAppContinuation.
 */
class OpenAppTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.openAppContinuation()
}
