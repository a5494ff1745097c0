/*
 * Binds ItemPhone entries to list rows inflated from the item_phone layout, showing each item's
 * icon, name and getPhoneDisplay text. Rows handed back for reuse are refilled rather than
 * inflated again.
 */
package ru.belribex.smart.alarmbutton.PhoneAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.R;

public class AdapterListPhone extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;
    private List <ItemPhone> listItems;

    public AdapterListPhone(Context context, List <ItemPhone> listItems) {
        this.context = context;
        // The caller's list is kept without copying, unlike in setList.
        this.listItems = listItems;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the given list, so later edits to the caller's list do not reach the adapter. It does
     * not notify the list view, so a redraw must be triggered separately.
     */
    public void setList(List <ItemPhone> listItem){
        listItems = new ArrayList <ItemPhone> (listItem);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Every field is set on each call, so a reused row never keeps a previous item's values.
        if (view == null)
            view = layoutInflater.inflate(R.layout.item_phone, viewGroup, false);

        ItemPhone item = listItems.get(i);

        ((ImageView) view.findViewById(R.id.img_phone_type)).setImageResource(item.imgIcon);
        ((TextView) view.findViewById(R.id.lb_phone_type)).setText(item.phoneName);
        ((TextView) view.findViewById(R.id.lb_phone_data)).setText(item.getPhoneDisplay());

        return view;
    }



}
