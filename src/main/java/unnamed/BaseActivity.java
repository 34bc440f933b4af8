package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base screen: every activity but the eraser extends it.
 */
public class BaseActivity extends AppCompatActivity {
}
