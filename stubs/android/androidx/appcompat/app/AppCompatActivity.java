// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat needs its themes and resources
// merged, which Debian's aapt cannot link): registerForActivityResult comes from the real androidx.activity.
package androidx.appcompat.app;

import androidx.activity.ComponentActivity;

/**
 * Empty: AppCompat's own methods, such as getSupportActionBar and getDelegate, are absent here.
 */
public class AppCompatActivity extends ComponentActivity {
}
