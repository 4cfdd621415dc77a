/*
 * Shows the second welcome page by inflating fragment_welcome2 against the container and leaving
 * attachment to the fragment manager.
 */
package ai.garravex.seedtech.fragment;

import ai.garravex.seedtech.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WelcomeFragment2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome2, container, false);
    }
}
