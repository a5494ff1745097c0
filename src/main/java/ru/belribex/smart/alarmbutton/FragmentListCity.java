/*
 * Shows the list of cities held by the shared alarm-button object's company list manager. The user
 * can filter it through a toolbar search field, and a tap asks for that city's companies and
 * switches to the company list screen. onCreateView builds the toolbar and list, registers a
 * delegate, starts a one-second timer that keeps requesting cities while the held list is empty,
 * and fills the list once. Later onListCity callbacks refill the list on the UI thread.
 * onDestroyView removes the delegate and cancels the timer, so both live only as long as the view.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.UITools;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.AdapterListCity;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.ItemCity;

/**
 * Фрагмент список городов подключеных мастерских
 */
public class FragmentListCity extends Fragment {

    /*********************************************************
                            var
     ********************************************************/

    //region var

    // контроль над тревожной кнопкой
    AlarmButton alarmButton;

    // адаптер для списка городов
    private AdapterListCity adapterListCity;

    // лист для отображения списка
    private ListView listCity;

    // лейбл для отображения, что список городов пуст
    private TextView lbListCityEmpty;

    // обновление списка, пока он пуст; отменяется вместе с видом
    private Timer timerUdateList;

    //endregion

    /*********************************************************
                        public override
     ********************************************************/

    //region public override

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_list_city, container, false);
        // The same shared object serves the delegate registration, the timer's reload requests and
        // every list read in this fragment.
        alarmButton = AlarmButton.getInstance(ActivityActivation.instance);
        // добавляем делегат в обработчики опрдделенного Фрагмента
        alarmButton.delegateManager.addListener(alarmButtonDelegate);
        // initRootView must run before setViewData, because setViewData writes to listCity and
        // lbListCityEmpty, which initRootView looks up in the inflated view.
        initToolBar(view);
        initRootView(view);
        setViewData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone: stop reporting to it and stop asking for cities on its behalf.
        alarmButton.delegateManager.removeListener(alarmButtonDelegate);
        timerUdateList.cancel();
    }

    //endregion

    /*********************************************************
                        private methods
     ********************************************************/

    //region private methods

    // настройка BackButton левой части ToolBar
    private void initToolBar(View container) {
        Toolbar toolbar = container.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_list_city));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ActivityActivation.instance.onBackPressed();
                } catch (Exception e){

                }
            }
        });
        toolbar.inflateMenu(R.menu.search_menu);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        // The search icon sits on the bar when there is room, and a tap expands it into the
        // SearchView, which collapses back when closed.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Every keystroke and every submit go to queryTextListener, which filters the adapter and
        // then updates the empty label.
        searchView.setOnQueryTextListener(queryTextListener);
    }

    // настраиваем основное обображение
    private void initRootView(View container) {
        lbListCityEmpty = container.findViewById(R.id.lb_city_empty);
        listCity = container.findViewById(R.id.list_city);
        // обновление списка
        timerUdateList = new Timer();
        // The task first runs after 1000 ms and then every 1000 ms on the Timer's own background
        // thread, so it only asks the manager to load and touches no views. The screen changes
        // only through the delegate, which switches to the UI thread.
        timerUdateList.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: if the list is still empty at 1 s and 2 s but filled by 3 s,
                // loadListCity is called twice and the task cancels itself on the third tick.
                if(alarmButton.copmanyListManager.getListCity().size() == 0){
                    alarmButton.copmanyListManager.loadListCity();
                } else {
                    // This cancels only this task. The Timer thread ends when the view is destroyed.
                    cancel();
                }
            }
        }, 1000, 1000);
    }

    // отображения данных на экране
    private void setViewData() {
        // The adapter is a fragment field, so it outlives the view. On a later onCreateView, the
        // existing adapter gets the current list through setList instead of being built again.
        if(adapterListCity == null){
            adapterListCity = new AdapterListCity(ActivityActivation.instance, alarmButton.copmanyListManager.getListCity());
        } else {
            adapterListCity.setList(alarmButton.copmanyListManager.getListCity());
        }
        // The adapter is attached on every call because after the view is recreated listCity is a
        // new ListView without an adapter.
        listCity.setAdapter(adapterListCity);
        listCity.setOnItemClickListener(onItemClickListener);
        listCity.invalidate();
        // показываем пустой лейбл
        lbListCityEmpty.setVisibility(alarmButton.copmanyListManager.getListCity().size() < 1  ? View.VISIBLE : View.GONE);
    }

    //endregion

    /*********************************************************
                            Delegate
     ********************************************************/

    //region Delegate

    // делегаты
    private AlarmButton.IAlarmButtonDelegate alarmButtonDelegate = new AlarmButton.IAlarmButtonDelegate() {
        @Override
        public void onListCity(List<ItemCity> listItemCity) {
            // The passed list is not used: setViewData rereads the list from the manager. Views
            // must be changed on the UI thread, so the refresh is posted there.
            UITools.runInUIThread(ActivityActivation.instance, new Runnable() {
                @Override
                public void run() {
                    setViewData();
                }
            });
        }
    };

 SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filtered(query);
            // Returning false leaves the SearchView's own default handling of submit in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filtered(newText);
            return false;
        }

        private void filtered(String query){
            if(adapterListCity != null){
                adapterListCity.getFilter().filter(query);
                // The adapter's filter works asynchronously, so the count is read 500 ms later,
                // not right away; a filter that takes longer leaves the label showing the earlier
                // count. The Handler is bound to the looper of the calling thread, which is the UI
                // thread for these callbacks.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lbListCityEmpty.setVisibility(adapterListCity.getCount() < 1  ? View.VISIBLE : View.GONE);
                    }
                }, 500);
            }
        }
    };

    // клик по городу для показа списка организаций
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position refers to what the ListView shows, so the city is read from the adapter
            // and not from the manager's full list.
            ItemCity city = (ItemCity) adapterListCity.getItem(position);
            if(city != null) {
                alarmButton.copmanyListManager.loadListCompany(city.name);
            }
            // The company screen opens even when no city was found, and it then shows whatever
            // company list the manager already holds.
            ActivityActivation.instance.showListcompany();

        }
    };

    //endregion
}
