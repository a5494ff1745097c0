/*
 * Container for the button screen. In its own frame it shows either the enabled or the disabled
 * button fragment, depending on whether the settings report an active company. From onCreateView
 * until onDestroyView it listens to the alarm-button delegate, so company activation and
 * deactivation swap the child fragment.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;

public class FragmentButton extends Fragment {

    private FragmentManager fragmentManager;
    private FragmentButtonEnabled fragmentButtonEnabled;
    private FragmentButtondDisabled fragmentButtondDisabled;

    AlarmButton alarmButton;
    SettingManager setting;


    //----------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_button, container, false);

        // The child manager keeps the swapped fragments inside this fragment's view instead of the
        // activity's.
        fragmentManager = getChildFragmentManager();
        fragmentButtonEnabled = new FragmentButtonEnabled();
        fragmentButtondDisabled = new FragmentButtondDisabled();

        this.setting = SettingManager.getInstance(getContext());
        this.alarmButton = AlarmButton.getInstance(getContext());
        // The listener is added here and removed in onDestroyView, so callbacks only touch a live
        // view.
        this.alarmButton.delegateManager.addListener(alarmButtonDelegate);

        setViewData();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        alarmButton.delegateManager.removeListener(alarmButtonDelegate);
    }

    //----------------------------------------------------------------------------------
    private AlarmButton.IAlarmButtonDelegate alarmButtonDelegate = new AlarmButton.IAlarmButtonDelegate() {
        @Override
        public void onCompanyActive() {
            // The swap is routed to the UI thread through ActivityMain.instance, because fragment
            // transactions belong there.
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

    //----------------------------------------------------------------------------------
    private void setViewData(){
        // checkCompany is read again on every call, so the shown child always follows the current
        // settings. Both children are created once per view and reused on each swap.
        if(setting.checkCompany())
            FragmentNavigationManager.showFragment(R.id.frameContentSub,fragmentButtonEnabled,fragmentManager);

        else
            FragmentNavigationManager.showFragment(R.id.frameContentSub,fragmentButtondDisabled,fragmentManager);
    }
    //----------------------------------------------------------------------------------

}
