/*
 * Binds a list of ItemMenu entries to list rows. Each row is inflated from the item_setting
 * layout, or reused when the list view hands one back. It is then filled with the item's icon and
 * title, and its arrow is shown or hidden.
 */
package ru.belribex.smart.alarmbutton.MenuAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.belribex.smart.alarmbutton.R;

public class AdapterListMenu extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;
    private List <ItemMenu> listItems;

    public AdapterListMenu(Context context, List <ItemMenu> listItems) {
        this.context = context;
        this.listItems = listItems;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids follow the list order rather than the items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A reused row still holds another item's values, so every field below must be set on each
        // call.
        if (view == null)
            view = layoutInflater.inflate(R.layout.item_setting, viewGroup, false);

        ItemMenu item = listItems.get(i);

        ((ImageView) view.findViewById(R.id.img_setting_icon)).setImageResource(item.menuImage);
        ((TextView) view.findViewById(R.id.lb_setting_name)).setText(item.menuTitle);
        // GONE rather than INVISIBLE, so a hidden arrow takes up no space in the row.
        view.findViewById(R.id.img_setting_arrow).setVisibility(!item.menuArrow ? View.GONE : View.VISIBLE);

        return view;
    }
}
