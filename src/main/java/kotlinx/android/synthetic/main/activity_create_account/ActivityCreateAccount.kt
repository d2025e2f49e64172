// The view accessors the Kotlin Android Extensions plugin generated for layout activity_create_account.
package kotlinx.android.synthetic.main.activity_create_account

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.telvinor.android.R
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.ui.widget.TakeawayTextView

/**
 * Each accessor calls findViewById on every read and caches nothing, so it finds a view only after
 * setContentView has put this layout in place.
 */
val Activity.signupContainer: LinearLayout get() = findViewById(R.id.signupContainer)
/**
 * The declared type is a cast target: a view of another class under this id fails with a
 * ClassCastException when it is read.
 */
val Activity.signupEmail: TakeawayEditText get() = findViewById(R.id.signupEmail)
val Activity.signupPassword: TakeawayEditText get() = findViewById(R.id.signupPassword)
val Activity.signupPasswordConfirmation: TakeawayEditText get() = findViewById(R.id.signupPasswordConfirmation)
val Activity.signupName: TakeawayEditText get() = findViewById(R.id.signupName)
val Activity.signupConfirmButton: TakeawayButton get() = findViewById(R.id.signupConfirmButton)
val Activity.signupFacebookButton: TakeawayButton get() = findViewById(R.id.signupFacebookButton)
val Activity.signupLoginButton: TakeawayButton get() = findViewById(R.id.signupLoginButton)
/**
 * Both dividers are typed as plain View, so only View members can be used on them.
 */
val Activity.signupOrDivider1: View get() = findViewById(R.id.signupOrDivider1)
val Activity.signupOrDivider2: View get() = findViewById(R.id.signupOrDivider2)
val Activity.signupOr: TakeawayTextView get() = findViewById(R.id.signupOr)
