/*
 * Shows the last welcome page, whose button ends the welcome flow. A click starts LoginActivity,
 * records isFirst as false through PreferenceUtil and finishes the hosting activity.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.LoginActivity;
import ai.garravex.seedtech.util.PreferenceUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class WelcomeFragment3 extends Fragment implements View.OnClickListener{

    private Button button;

    public WelcomeFragment3(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome3, container, false);
        button = (Button) v.findViewById(R.id.btn);
        button.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        //更新isFirst
        PreferenceUtil.writeValue(getActivity(),"isFirst",false);
        // Finishing the host removes the welcome screens from the back stack, so Back from login
        // does not return to them.
        getActivity().finish();
    }
}
