/*
 * Shows the app name and version name on one label, with a toolbar whose back arrow returns to the
 * previous screen.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * About screen: the app's name and version.
 */
public class FragmentAbout extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Title and back arrow are set on the toolbar inside this fragment's own layout.
        initToolBar(view);
        ((TextView) view.findViewById(R.id.lb_about)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);

        return view;
    }

    private void initToolBar(View view){
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_about));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the static ActivityMain.instance, so this works only while
                // ActivityMain has set that field.
                ActivityMain.instance.onBackPressed();
            }
        });
    }
}
