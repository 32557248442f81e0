/*
 * Provides the password change screen. onCreateView wires the menu icon and the confirm button to
 * onClick. onClick compares the old-password field with the "password" preference, checks that the
 * two new fields match, and only then writes the new value back to that preference. Each failed
 * check shows a red SuperActivityToast with its own message and stops there; success shows a
 * SweetAlertDialog. The menu icon hands control to the hosting MainActivity, so the fragment must
 * be attached to that activity.
 */
package com.lantera.timesup.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lantera.timesup.MainActivity;
import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;

import lecho.lib.hellocharts.view.LineChartView;

public class SettingFragment extends Fragment implements View.OnClickListener{
    public static final String LOG_TAG = "statistic";

    ImageView menu;
    EditText old_password, new_password, new_password_2;
    Button confirm;

    LineChartView lineChart;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonUtils.LogI(LOG_TAG, LOG_TAG);
        // attachToRoot is false because a Fragment returns its view and the container attaches it.
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        menu = (ImageView) v.findViewById(R.id.menu);

        old_password = (EditText) v.findViewById(R.id.old_password);
        new_password = (EditText) v.findViewById(R.id.password);
        new_password_2 = (EditText) v.findViewById(R.id.password_2);

        confirm = (Button) v.findViewById(R.id.change_password);
        confirm.setOnClickListener(this);

        menu.setOnClickListener(this);


        return v;
    }

    @Override
    public void onResume() {

        super.onResume();


    }

    @Override
    public void onPause() {

        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    @Override
    public void onClick(View v) {
        // Both listeners route here, and the clicked view is matched by reference against the
        // fields set in onCreateView.
        if (v == menu){
            ((MainActivity) getActivity()).openMenu();
        }
        else if (v == confirm){

            String old_password_str = "";
            String new_password_str = "";
            // This default differs from new_password_str's. If reading the fields fails part-way,
            // the two new values stay unequal and the mismatch branch blocks the save, unless
            // new_password itself was read as "1".
            String new_password_str_2 = "1";
            try {
                old_password_str = old_password.getText().toString();
                new_password_str = new_password.getText().toString();
                new_password_str_2 = new_password_2.getText().toString();
            }catch (Exception e){}



            // The old password is checked first, so a wrong old password is reported even when the
            // new fields also disagree.
            if (!old_password_str.equals(MyApp.getMyApp().getPreferencesUtils().getStringForKey("password", ""))){

                Style customStyle = new Style();
                customStyle.animations = SuperToast.Animations.POPUP;
                customStyle.background = SuperToast.Background.RED;
                customStyle.textColor = Color.WHITE;
                customStyle.buttonTextColor = Color.LTGRAY;
                customStyle.dividerColor = Color.WHITE;
                SuperActivityToast superActivityToast = new SuperActivityToast(getActivity(), customStyle);
                superActivityToast.setText(getString(R.string.wrong_password));
                superActivityToast.show();

            }else

            if (!new_password_str.equals(new_password_str_2)){

                Style customStyle = new Style();
                customStyle.animations = SuperToast.Animations.POPUP;
                customStyle.background = SuperToast.Background.RED;
                customStyle.textColor = Color.WHITE;
                customStyle.buttonTextColor = Color.LTGRAY;
                customStyle.dividerColor = Color.WHITE;


                SuperActivityToast superActivityToast = new SuperActivityToast(getActivity(), customStyle);
                superActivityToast.setText(getString(R.string.wt_alert_2));
                superActivityToast.show();


            }else {
                // Reached only when both checks pass; the new value replaces the stored "password"
                // preference that the old-password check reads next time.
                MyApp.getMyApp().getPreferencesUtils().setStringForKey("password", new_password_str);

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitleText(getString(R.string.confirm));
                sweetAlertDialog.setContentText(getString(R.string.password_changed));
                sweetAlertDialog.showCancelButton(true);
                // setCancelable(false) keeps back presses and outside touches from closing the
                // dialog, so it is left through its buttons.
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setConfirmClickListener(null);
                sweetAlertDialog.show();
            }

        }
    }
}
