/*
 * Feeds CustomProvince items to a spinner, showing each item's name in one layout for the closed
 * spinner and in another for the drop-down list.
 */
package soltenia.com.pdp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import soltenia.com.pdp.R;
import soltenia.com.pdp.models.CustomProvince;

public class CustomProvinceAdapter extends ArrayAdapter<CustomProvince>
{
    ArrayList<CustomProvince> mProvincesList;
    Context context;

    public CustomProvinceAdapter(Context context, ArrayList<CustomProvince> list)
    {
        // Resource id 0 is passed because both views are inflated in this class rather than by
        // ArrayAdapter.
        super(context, 0, list);
        this.context = context;
        // The same list is given to the superclass and kept here, so getCount and getItem read the
        // list passed in.
        this.mProvincesList = list;
    }

    @Override
    public int getCount()
    {
        return mProvincesList.size();
    }

    @Override
    public CustomProvince getItem(int position)
    {
        return  mProvincesList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused and only its text is replaced.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_province, parent,false);
        }

        CustomProvince currentItem = getItem(position);

        // Both layouts hold their text view under the id route.
        TextView provinceName = convertView.findViewById(R.id.route);

        if(currentItem != null)
        {
            provinceName.setText(currentItem.getSpinnerItemName());
        }

        return convertView;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_province_dropdown, parent,false);
        }

        CustomProvince currentItem = getItem(position);

        TextView provinceName = convertView.findViewById(R.id.route);

        if(currentItem != null)
        {
            provinceName.setVisibility(View.VISIBLE);
            provinceName.setText(currentItem.getSpinnerItemName());
        }

        return convertView;
    }
}
