/*
 * Backs a searchable list of cities, showing each name with its company count. It keeps the full
 * list and a filtered view: getCount, getItem and getView all read the filtered view. The Filter
 * rebuilds that view from the full list and hands it back to be displayed. setList replaces both
 * lists with a copy, which drops any active filter.
 */
package ru.belribex.smart.alarmbutton.ListCompanyAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.R;

public class AdapterListCity extends BaseAdapter implements Filterable {

    Context context;
    LayoutInflater layoutInflater;

    /**
     * Full source list. Filtering always starts from it, so narrowing and then widening the search
     * text brings back entries.
     */
    private List<ItemCity> listItems;
    /**
     * What the list currently shows. It is the same object as listItems until a non-empty filter
     * produces a separate list.
     */
    private List<ItemCity> listItemsFiltered;

    ValueFilter valueFilter;

    public AdapterListCity(Context context, List<ItemCity> listItems) {

        this.context   = context;
        // Both fields refer to the caller's list itself, not a copy, until setList or a filter
        // replaces them.
        this.listItems = this.listItemsFiltered = listItems;

        layoutInflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(List<ItemCity> list) {

        // Copies the input, so later changes to the caller's list do not show up here. Resetting
        // listItemsFiltered shows all cities even if search text is still set.
        this.listItems = this.listItemsFiltered = new ArrayList<>(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return listItemsFiltered.size();
    }

    @Override
    public Object getItem(int i) {

        return listItemsFiltered.get(i);
    }

    @Override
    public long getItemId(int position) {

        // Uses the position as the id, so ids are not stable across filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View newView = convertView;

        // Reuses a recycled row when one is offered and inflates item_city only when none exists.
        if(newView == null) {

            newView = layoutInflater.inflate(R.layout.item_city, viewGroup, false);
        }

        ItemCity item = listItemsFiltered.get(position);

        ((TextView) newView.findViewById(R.id.lb_city_name)).setText(item.name);

        String count = context.getString(R.string.txt_company_count) + " " + item.count;
        ((TextView) newView.findViewById(R.id.lb_city_count)).setText(count);

        return newView;
    }

    @Override
    public Filter getFilter() {

        // Created lazily on first use and then reused, so repeated getFilter calls share one
        // instance.
        if(valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint returns the whole list.
            if(constraint != null && constraint.length() > 0) {

                ArrayList<ItemCity> filterList = new ArrayList<>();

                for(int i = 0; i < listItems.size(); i++) {

                    // Case-insensitive substring match on the name. For example, "ab" matches
                    // "Cab", because the check becomes whether "CAB" contains "AB".
                    if(listItems.get(i).name.toUpperCase().contains(constraint.toString().toUpperCase())) {

                        filterList.add(listItems.get(i));
                    }
                }

                results.count  = filterList.size();
                results.values = filterList;

            } else {

                results.count  = listItems.size();
                results.values = listItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Swaps in the result and redraws. An empty result shows an empty list, not the full
            // one.
            listItemsFiltered = (List<ItemCity>) results.values;
            notifyDataSetChanged();
        }
    }
}
