package app.order;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtpInputFilterTest {
    @Test
    public void keepsOnlyTheCode() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[] {new OtpInputFilter()});
        field.setText("Your code: 123456.");
        assertEquals("123456", field.getText().toString());
        field.setText("");
        field.append("1a2-b");
        assertEquals("12", field.getText().toString());
    }
}
