/*
 * One shared listener whose onComplete ignores the task, whether it succeeded or failed; the
 * private constructor keeps instance the only object.
 */
package com.lanradex.promusicplayer.ui.activitys

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Completion listener of the "update" topic subscription. The result needs no action.
 */
class TaskResultChecker private constructor() : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {}

    companion object {
        val instance = TaskResultChecker()
    }
}
