/*
 * Shows the active company's name, city, address and map link, plus a clickable list of up to
 * three phone numbers, all read from SettingManager. setViewData rebuilds the whole screen from
 * the settings. It runs when the view is created and again whenever AlarmButton's delegate reports
 * a company being activated or deactivated. The delegate is registered in onCreateView and removed
 * in onDestroyView, so updates stop along with the view. Tapping a phone vibrates and opens the
 * dialer; tapping the location opens a map app.
 */
package ru.belribex.smart.alarmbutton;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.HWTools;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;
import ru.belribex.smart.alarmbutton.PhoneAdapter.AdapterListPhone;
import ru.belribex.smart.alarmbutton.PhoneAdapter.ItemPhone;

public class FragmentInfo extends Fragment {

    SettingManager setting;
    AlarmButton alarmButton;

    private TextView lbStatus;
    private TextView lbCompanyName;
    private TextView lbCompanyCity;
    private TextView lbCompanyAdds;
    private LinearLayout layoutGeolocation;
    private TextView lbEmptyPhones;
    private ListView listPhones;
    private AdapterListPhone adapterListPhones;
    /**
     * This one list instance is cleared and refilled on every setViewData, and it is the list the
     * adapter shows.
     */
    private List<ItemPhone> listItemPhone = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        setting = SettingManager.getInstance(getContext());
        alarmButton = AlarmButton.getInstance(getContext());
        // This registration is paired with the removal in onDestroyView; without that removal,
        // callbacks would keep refreshing views that no longer exist.
        alarmButton.delegateManager.addListener(alarmButtonDelegate);

        initRootView(view);
        setViewData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        alarmButton.delegateManager.removeListener(alarmButtonDelegate);
    }

    private void initRootView(View view){
        lbStatus = view.findViewById(R.id.lb_status_info);
        lbCompanyName = view.findViewById(R.id.lb_name);
        lbCompanyCity = view.findViewById(R.id.lb_city);
        lbCompanyAdds = view.findViewById(R.id.lb_adds);
        layoutGeolocation = view.findViewById(R.id.layout_location);
        listPhones = view.findViewById(R.id.list_phones);
        lbEmptyPhones = view.findViewById(R.id.lb_phones_empty);
        // Only the location row gets a click listener here; the phone list gets its listener in
        // setViewData.
        layoutGeolocation.setOnClickListener(onClickLocationListener);

    }

    private void setViewData() {

        // Info
        lbStatus.setVisibility(setting.checkCompany() ? View.GONE : View.VISIBLE);
        // checkCompany decides the layout: the status message shows only when there is no company,
        // and the company fields and map row show only when there is one.
        lbCompanyName.setVisibility(setting.checkCompany() ? View.VISIBLE : View.GONE);
        lbCompanyCity.setVisibility(setting.checkCompany() ? View.VISIBLE : View.GONE);
        lbCompanyAdds.setVisibility(setting.checkCompany() ? View.VISIBLE : View.GONE);
        layoutGeolocation.setVisibility(setting.checkCompany() ? View.VISIBLE : View.GONE);

        // The company fields are read with isEmpty, so SettingManager must keep them non-null.
        lbCompanyName.setText(!setting.companyName.isEmpty() ? setting.companyName : "");
        lbCompanyCity.setText(!setting.companyCity.isEmpty() ? setting.companyCity : "");
        lbCompanyAdds.setText(!setting.companyAdds.isEmpty() ? setting.companyAdds : "");

        // Phones
        listItemPhone.clear();
        // Phones are added in a fixed order (duty, user, tech), each only if it is non-empty, so
        // the list holds zero to three entries.
        if (!setting.phoneDuty.isEmpty()) {
            listItemPhone.add(new ItemPhone(getString(R.string.phone_name_duty), setting.phoneDuty, R.drawable.img_phone_guard));
        }
        if (!setting.phoneUser.isEmpty()) {
            listItemPhone.add(new ItemPhone(getString(R.string.phone_name_user), setting.phoneUser, R.drawable.img_phone_client));
        }
        if (!setting.phoneTech.isEmpty()) {
            listItemPhone.add(new ItemPhone(getString(R.string.phone_name_tech), setting.phoneTech, R.drawable.img_phone_tech));
        }

        // The adapter is created once per fragment instance; later refreshes hand the refilled
        // list to the same adapter through setList.
        if (null == adapterListPhones) {
            adapterListPhones = new AdapterListPhone(ActivityMain.instance, listItemPhone);
        } else {
            adapterListPhones.setList(listItemPhone);
        }
        listPhones.setAdapter(adapterListPhones);
        listPhones.setOnItemClickListener(onItemClickListener);
        listPhones.invalidate();

        // For example, if all three phone settings are empty, the size is 0 and the "no phones"
        // label becomes VISIBLE.
        lbEmptyPhones.setVisibility(listItemPhone.size() < 1 ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener onClickLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty geo setting falls back to "0.0, 0.0". The text is then appended to "geo:"
            // as is, and a failure to open a map shows a toast.
            String location = !setting.companyGeo.isEmpty() ? setting.companyGeo : "0.0, 0.0";
            try {
                String locationClean = "geo:" + location;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationClean));
                ActivityMain.instance.startActivity(intent);
            } catch (Exception ex) {
                UITools.showToastShort(getContext(), "Невозможно открыть карту");
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions match listItemPhone order, because the adapter is built from that
            // list.
            ItemPhone phone = (ItemPhone) adapterListPhones.getItem(position);
            try {
                HWTools.vibrate(ActivityMain.instance, HWTools.VIBRATOR_SHORT);
                // A plus is prepended, so numbers are expected to be stored without one. For
                // example, "79001111111" becomes "tel:+79001111111".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + phone.phoneNumber));
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private AlarmButton.IAlarmButtonDelegate alarmButtonDelegate = new AlarmButton.IAlarmButtonDelegate(){

        @Override
        public void onCompanyActive() {
            // setViewData touches views, so it is posted to the UI thread. Both callbacks do the
            // same full refresh, because setViewData reads the company state from the settings
            // itself.
            UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                @Override
                public void run() {
                    setViewData();
                }
            });
        }

        @Override
        public void onCompanyDeactive() {
            UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                @Override
                public void run() {
                    setViewData();
                }
            });
        }
    };

}
