// Stand-in for com.hanks.passcodeview's PasscodeView (not served here): a tip, the digits entered so
// far, and buttons 0 to 9 and Delete. Type 0 sets a passcode (entered twice); type 1 checks one.
package com.hanks.passcodeview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

class PasscodeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface PasscodeViewListener {
        fun onFail()

        fun onSuccess(number: String?)
    }

    private val tip = TextView(context)
    private val entered = TextView(context)
    private var passcodeType = 0
    private var firstInputTip = ""
    private var secondInputTip = ""
    private var passcodeLength = 4
    private var localPasscode = ""
    private var listener: PasscodeViewListener? = null
    private var input = ""
    /** While setting: the first entry, once complete. */
    private var firstInput: String? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        tip.textSize = 18f
        entered.textSize = 24f
        addView(tip)
        addView(entered)
        val keys = GridLayout(context).apply { columnCount = 3 }
        for (key in listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "Delete", "0")) {
            keys.addView(Button(context).apply {
                text = key
                setOnClickListener {
                    if (key == "Delete") input = input.dropLast(1) else type(key)
                    show()
                }
            })
        }
        addView(keys)
        show()
    }

    fun setPasscodeType(type: Int) {
        passcodeType = type
    }

    fun setFirstInputTip(text: String) {
        firstInputTip = text
        show()
    }

    fun setSecondInputTip(text: String) {
        secondInputTip = text
    }

    fun setPasscodeLength(length: Int) {
        passcodeLength = length
        show()
    }

    fun setLocalPasscode(passcode: String) {
        localPasscode = passcode
    }

    fun setListener(listener: PasscodeViewListener) {
        this.listener = listener
    }

    private fun type(digit: String) {
        input += digit
        if (input.length == passcodeLength) complete(input)
    }

    /**
     * On a wrong entry this stub only calls onFail and leaves the tip as it was, while the library
     * also shows its wrong-input tip with an animation.
     */
    private fun complete(number: String) {
        input = ""
        val first = firstInput
        when {
            passcodeType == 1 -> if (number == localPasscode) listener?.onSuccess(number) else listener?.onFail()
            first == null -> firstInput = number
            first == number -> listener?.onSuccess(number)
            else -> {
                firstInput = null
                listener?.onFail()
            }
        }
    }

    private fun show() {
        tip.text = if (passcodeType == 0 && firstInput != null) secondInputTip else firstInputTip
        entered.text = "●".repeat(input.length) + "○".repeat(passcodeLength - input.length)
    }
}
