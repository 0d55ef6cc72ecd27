// Stand-in for soup.neumorphism's NeumorphButton (not served here): a plain button.
package soup.neumorphism

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class NeumorphButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
