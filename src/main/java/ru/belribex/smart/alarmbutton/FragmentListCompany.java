/*
 * Shows the companies for the city chosen on the city screen, read from the same shared list
 * manager, and opens a company's details on a tap. onCreateView registers a delegate, looks up the
 * views and fills the list once. Each onListCompany callback refills the list on the UI thread,
 * and onDestroyView unregisters the delegate. There is no timer or search here, so the list
 * changes only when the manager reports a new one.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.UITools;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.AdapterListCompany;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.ItemCompany;

/**
 * Список мастерских по городу
 */
public class FragmentListCompany extends Fragment {

    /*********************************************************
                            var
     ********************************************************/

    //region var

    // контроль над тревожной кнопкой
    AlarmButton alarmButton;

    //адаптер для списка организаций
    private AdapterListCompany adapterListCompany;

    // список организаций
    private ListView listCompany;

    // лейбл для отображения, что список мастерских пуст
    private TextView lbListCompanyEmpty;

    //endregion

    /*********************************************************
                        public override
     ********************************************************/

    //region public override

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_list_company, container, false);
        // The delegate, the list reads and the detail screen all rely on this one shared
        // alarm-button object.
        alarmButton = AlarmButton.getInstance(ActivityActivation.instance);
        // добавляем делегат в обработчики опрдделенного Фрагмента
        alarmButton.delegateManager.addListener(alarmButtonDelegate);
        initToolBar(view);
        initRootView(view);
        // setViewData runs after initRootView because it needs listCompany and lbListCompanyEmpty
        // to be already looked up.
        setViewData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once removed, manager callbacks no longer reach setViewData, which would otherwise write
        // to the views of a destroyed layout.
        alarmButton.delegateManager.removeListener(alarmButtonDelegate);
    }

    //endregion

    /*********************************************************
                        private methods
     ********************************************************/

    //region private methods

    // настройка BackButton левой части ToolBar
    private void initToolBar(View container) {
        Toolbar toolbar = container.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_list_company));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityActivation.instance.onBackPressed();
            }
        });
    }

    // настраиваем основное обображение
    private void initRootView(View container) {
        lbListCompanyEmpty = container.findViewById(R.id.lb_company_empty);
        listCompany = container.findViewById(R.id.list_company);
    }

    // отображения данных на экране
    private void setViewData() {

        // The adapter field outlives the view, so a recreated view reuses it and only swaps in the
        // current list through setList.
        if(adapterListCompany == null){
            adapterListCompany = new AdapterListCompany(ActivityActivation.instance, alarmButton.copmanyListManager.getListCompany());
        } else {
            adapterListCompany.setList(alarmButton.copmanyListManager.getListCompany());
        }
        // The adapter and click listener are attached again on each call because a recreated view
        // brings a fresh ListView.
        listCompany.setAdapter(adapterListCompany);
        listCompany.setOnItemClickListener(onItemClickListener);
        listCompany.invalidate();
        // показываем пустой лейбл
        lbListCompanyEmpty.setVisibility(alarmButton.copmanyListManager.getListCompany().size() < 1  ? View.VISIBLE : View.GONE);
    }

    //endregion

    /*********************************************************
                            Delegate
     ********************************************************/

    //region Delegate

    // делегаты
    private AlarmButton.IAlarmButtonDelegate alarmButtonDelegate = new AlarmButton.IAlarmButtonDelegate() {
        @Override
        public void onListCompany(List<ItemCompany> listItemCompany) {
            // The callback's list argument is not used: setViewData rereads getListCompany() from
            // the manager on the UI thread, where view changes must happen.
            UITools.runInUIThread(ActivityActivation.instance, new Runnable() {
                @Override
                public void run() {
                    setViewData();
                }
            });
        }
    };

    // открываем информацию о мастерской
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the adapter at the tapped position. A null result opens
            // nothing.
            ItemCompany company = (ItemCompany) adapterListCompany.getItem(position);
            if(company != null) {
                // Only the company's uid is passed on, and the detail screen is left to find the
                // company by it.
                ActivityActivation.instance.showCompany(company.companyUid);
            }
        }
    };

    //endregion
}
