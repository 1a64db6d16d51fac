/*
 * Lets the user set a parental password with three fields and a save button. A current password is
 * asked for only once one is stored. The click handler reads the stored password from Common on
 * each click, then checks, saves and clears the fields.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.utils.Common

/** Sets the parental password; once one is set, changing it asks for the current one. */
class ParentalControlFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_parental_control, container, false)
        val context = requireContext()
        val current = view.findViewById<EditText>(R.id.et_current_password)
        val password = view.findViewById<EditText>(R.id.et_new_password)
        val confirm = view.findViewById<EditText>(R.id.et_confirm_password)
        // The field is hidden while no password is stored, so the first save needs none, and the
        // click handler tests this visibility rather than the stored value.
        current.visibility = if (Common.getParentalPassword(context).isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.btn_save_password).setOnClickListener {
            val message = when {
                // The checks run in this order and the first one that fails picks the message: a
                // wrong current password, then an empty new one, then a mismatch with the
                // confirmation.
                current.visibility == View.VISIBLE && current.text.toString() != Common.getParentalPassword(context) ->
                    R.string.settings_parental_wrong_current
                password.text.isEmpty() -> R.string.settings_parental_empty
                password.text.toString() != confirm.text.toString() -> R.string.settings_parental_mismatch
                else -> {
                    Common.setParentalPassword(context, password.text.toString())
                    // The field is shown after a save, so the next change must give the password
                    // just set.
                    current.visibility = View.VISIBLE
                    R.string.settings_parental_saved
                }
            }
            // All three fields are cleared whatever the outcome, including after a failed attempt.
            current.text.clear()
            password.text.clear()
            confirm.text.clear()
            Common.showToast(context, getString(message))
        }
        return view
    }
}
