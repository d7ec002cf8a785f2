package base;

import androidx.appcompat.app.AppCompatActivity;

// The one activity base of the app's AppCompat screens.
public class BaseActivity extends AppCompatActivity {
}
