/*
 * Shows the first welcome page by inflating its layout against the container without attaching it;
 * the empty public constructor lets Android re-create the fragment.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WelcomeFragment1 extends Fragment {

    public WelcomeFragment1(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome1, container, false);
    }
}
