/*
 * Feeds a plain list of companies to a list view, with no filtering. Each row shows the company
 * name and either a formatted phone number or a fixed "no phone" text. setList swaps in a copy of
 * the data and triggers a redraw.
 */
package ru.belribex.smart.alarmbutton.ListCompanyAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.PhoneAdapter.ItemPhone;
import ru.belribex.smart.alarmbutton.R;

public class AdapterListCompany extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;

    private List<ItemCompany> listItems;

    public AdapterListCompany(Context context, List<ItemCompany> listItems) {

        this.context   = context;
        this.listItems = listItems;

        layoutInflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(List<ItemCompany> list) {

        // Stores a copy so that edits to the caller's list do not affect what the adapter shows.
        this.listItems = new ArrayList<>(list);
        this.notifyDataSetChanged();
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
    public long getItemId(int position) {

        // Position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View newView = convertView;

        // Inflates item_company only when no recycled row is offered.
        if(newView == null) {

            newView = layoutInflater.inflate(R.layout.item_company, viewGroup, false);
        }

        ItemCompany item = listItems.get(position);

        ((TextView) newView.findViewById(R.id.lb_company_name)).setText(item.name);

        // An empty phone string shows the txt_company_phone_empty resource instead of a number.
        if(!item.phone.isEmpty()) {

            // Wraps the raw number in ItemPhone with an empty first argument, only to use its
            // display formatting.
            ItemPhone phone = new ItemPhone("", item.phone);
            ((TextView) newView.findViewById(R.id.lb_company_phone)).setText(phone.getPhoneDisplay());

        } else {

            ((TextView) newView.findViewById(R.id.lb_company_phone)).setText(R.string.txt_company_phone_empty);
        }

        return newView;
    }
}
