/*
 * Shows the settings menu and the button ID, which is copied to the clipboard on tap. onAttach
 * builds the menu list: Profile, Developer only when developerMode is set, and About. onCreateView
 * registers alarmButtonDelegate, binds the views and chooses what the ID area shows; onDestroyView
 * removes the delegate. Taps on menu items turn the item's tag back into a SETTING_TAG and open
 * the matching fragment through FragmentNavigationManager, and onProfileReceive re-runs the ID
 * display on the UI thread.
 */
package ru.belribex.smart.alarmbutton;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;
import ru.belribex.smart.alarmbutton.MenuAdapter.AdapterListMenu;
import ru.belribex.smart.alarmbutton.MenuAdapter.ItemMenu;

public class FragmentSetting extends Fragment {

    private TextView lbHideId, lbTitleId, lbContentId;
    private ListView listMenu;
    /**
     * Rebuilt in onAttach; each item's tag is the toString of a SETTING_TAG constant, which
     * onItemClickListener parses back.
     */
    private List<ItemMenu> listItemMenu = new ArrayList<>();

    SettingManager setting;
    AlarmButton alarmButton;
    private AdapterListMenu adapterListMenu;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setting = SettingManager.getInstance(getContext());
        alarmButton = AlarmButton.getInstance(getContext());
        // Clearing first keeps a repeated attach from adding the items twice.
        listItemMenu.clear();
        listItemMenu.add(new ItemMenu(R.drawable.ic_account, context.getString(R.string.setting_account), Enums.SETTING_TAG.Profile.toString(), true));
        if (setting.developerMode) { listItemMenu.add(new ItemMenu(R.drawable.ic_bug, context.getString(R.string.setting_developer), Enums.SETTING_TAG.Developer.toString(), true)); }
        listItemMenu.add(new ItemMenu(R.drawable.ic_alert_circle_outline, context.getString(R.string.setting_about), Enums.SETTING_TAG.About.toString(), true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result=inflater.inflate(R.layout.fragment_setting, container, false);
        // Paired with removeListener in onDestroyView, so each view registers once.
        alarmButton.delegateManager.addListener(alarmButtonDelegate);

        initRootView(result);
        setViewData();

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        alarmButton.delegateManager.removeListener(alarmButtonDelegate);
    }

    private void initRootView(View view){

        lbHideId = view.findViewById(R.id.lb_hide_id);
        lbTitleId = view.findViewById(R.id.lb_id_title);
        lbContentId = view.findViewById(R.id.lb_id_content);
        lbContentId.setText(setting.buttonId);

        // Copy the button ID to the clipboard on tap
        lbContentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Any failure is only logged.
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.txt_id_title), setting.buttonId));
                    UITools.showToastShort(getContext(), "ID скопирован");
                }catch (Exception e){ e.printStackTrace(); }
            }
        });

        // Built once per fragment instance and reused when the view is recreated.
        if (adapterListMenu == null) { adapterListMenu = new AdapterListMenu(ActivityMain.instance, listItemMenu); }

        listMenu = view.findViewById(R.id.list_setting);
        listMenu.setAdapter(adapterListMenu);
        listMenu.setOnItemClickListener(onItemClickListener);
        listMenu.invalidate();
    }

    private void setViewData(){

        // Three cases: a non-empty ID with checkUser() true shows the ID; an empty ID shows
        // txt_dev_noreg; a non-empty ID with checkUser() false shows txt_hide_id.
        if (!setting.buttonId.isEmpty() && setting.checkUser()){
            lbHideId.setVisibility(View.GONE);
            lbTitleId.setVisibility(View.VISIBLE);
            lbContentId.setVisibility(View.VISIBLE);
        }
        else{
            String text = getString(setting.buttonId.isEmpty() ? R.string.txt_dev_noreg: R.string.txt_hide_id);
            lbHideId.setText(text);
            lbHideId.setVisibility(View.VISIBLE);
            lbTitleId.setVisibility(View.GONE);
            lbContentId.setVisibility(View.GONE);
        }

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ItemMenu menuItem = (ItemMenu) adapterListMenu.getItem(position);

            // valueOf throws IllegalArgumentException if a tag is not a constant name, so the tags
            // set in onAttach have to match the enum names.
            switch (Enums.SETTING_TAG.valueOf(menuItem.menuTag)){
                case Profile:{
                    FragmentNavigationManager.getInstance().show(Enums.FRAGMENT_TYPE.Profile, true);
                    break;
                }
                case Developer:{
                    FragmentNavigationManager.getInstance().show(Enums.FRAGMENT_TYPE.Developer, true);
                    break;
                }
                case About:{
                    FragmentNavigationManager.getInstance().show(Enums.FRAGMENT_TYPE.About, true);
                    break;
                }
            }
        }
    };

    private AlarmButton.IAlarmButtonDelegate alarmButtonDelegate = new AlarmButton.IAlarmButtonDelegate() {
        @Override
        public void onProfileReceive() {
            // The view update is posted to the UI thread through ActivityMain.instance.
            UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                @Override
                public void run() {
                    setViewData();
                }
            });
        }
    };

}
