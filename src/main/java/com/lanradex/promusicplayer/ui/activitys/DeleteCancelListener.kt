/*
 * One stateless listener reused by every delete dialog; the private constructor leaves instance as
 * the only object.
 */
package com.lanradex.promusicplayer.ui.activitys

import cn.pedant.SweetAlert.SweetAlertDialog

/**
 * Cancel button of the delete dialog: closes the dialog and deletes nothing.
 */
class DeleteCancelListener private constructor() : SweetAlertDialog.OnSweetClickListener {
    override fun onClick(dialog: SweetAlertDialog) {
        dialog.cancel()
    }

    companion object {
        val instance = DeleteCancelListener()
    }
}
