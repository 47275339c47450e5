/*
 * Checks that CustomProvinceAdapter, set on a Spinner inside a bare Robolectric activity, selects
 * a province found through getPosition. It also checks that each province's name shows both in the
 * selected view and in every drop-down row.
 */
package soltenia.com.pdp;

import static org.junit.Assert.assertEquals;
import static soltenia.com.pdp.TestSupport.idle;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import soltenia.com.pdp.adapters.CustomProvinceAdapter;
import soltenia.com.pdp.models.CustomProvince;

@RunWith(RobolectricTestRunner.class)
public class ProvinceSpinnerTest {

    /**
     * Both the selected view and each drop-down row must hold an R.id.route TextView, or
     * findViewById gives null and getText throws.
     */
    private static String name(View view) {
        return ((TextView) view.findViewById(R.id.route)).getText().toString();
    }

    @Test
    public void spinnerShowsProvinceNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<CustomProvince> provinces = new ArrayList<>(Arrays.asList(
                new CustomProvince("Luanda"), new CustomProvince("Benguela"), new CustomProvince("Huambo")));
        CustomProvinceAdapter adapter = new CustomProvinceAdapter(activity, provinces);
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(adapter);
        activity.setContentView(spinner);

        // The expected position 1 holds only if getPosition matches a newly made CustomProvince to
        // the list's own Benguela object, not by identity.
        spinner.setSelection(adapter.getPosition(new CustomProvince("Benguela")));
        // The selection and the layout that gives getSelectedView a view happen through
        // main-looper work, so that work is run before the asserts.
        idle();

        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Benguela", name(spinner.getSelectedView()));
        for (int i = 0; i < provinces.size(); i++) {
            assertEquals(provinces.get(i).getSpinnerItemName(), name(adapter.getDropDownView(i, null, spinner)));
        }
    }
}
