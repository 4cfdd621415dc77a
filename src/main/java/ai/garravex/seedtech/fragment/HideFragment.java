/*
 * An empty support Fragment with no members of its own.
 */
package ai.garravex.seedtech.fragment;

import android.support.v4.app.Fragment;

public class HideFragment extends Fragment{
}
